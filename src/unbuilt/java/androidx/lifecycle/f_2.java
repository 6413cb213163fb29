/*
 * Abstract base with no members of its own, typed as ObservableSource.
 */
package androidx.lifecycle;

import source.ObservableSource;

public /* open */ abstract class f_2 implements ObservableSource {
}
