// Stand-in for APMPlus's IDynamicParams (com.bytedance.apm.insight): ids read each time a report is made.
package com.bytedance.apm.insight;

public abstract class IDynamicParams {
    public abstract String getUserUniqueID();

    public abstract String getAbSdkVersion();

    public abstract String getSsid();

    public abstract String getUserId();

    public abstract String getDid();
}
