/*
 * Builds a message from a template in which each "%s" takes the next argument, in two passes:
 * first each argument is turned into a string and written back into the caller's array, then the
 * template is filled from those strings. If an argument's toString() throws, the exception is
 * logged at WARNING and the argument is shown by class name and identity hash instead, so a bad
 * argument never makes the formatting itself fail.
 */
package app.location;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LenientFormatter {

    /**
     * Replaces each "%s" with the next argument; arguments left over are appended in square brackets.
     * An argument whose toString() throws is shown as "<class@hash threw exception-class>".
     */
    public static String lenientFormat(String str, Object... objArr) {
        String concat;
        int i = 0;
        // First pass: each turn converts objArr[i] in place and advances i; once i reaches the
        // end, the second pass runs and returns.
        while (true) {
            Object obj;
            if (i >= objArr.length) {
                // Sized for the template plus about 16 characters per argument; the builder grows
                // if that is not enough.
                StringBuilder stringBuilder = new StringBuilder(str.length() + objArr.length * 16);
                int templateStart = 0;
                int argIndex = 0;
                while (argIndex < objArr.length) {
                    // Example: template "a=%s b=%s" with arguments 1, 2, 3 fills both slots and
                    // leaves argIndex at 2, so the tail appends " [3]" and the result is "a=1 b=2
                    // [3]".
                    i = str.indexOf("%s", templateStart);
                    if (i == -1) {
                        break;
                    }
                    stringBuilder.append(str, templateStart, i);
                    stringBuilder.append(objArr[argIndex]);
                    argIndex++;
                    templateStart = i + 2;
                }
                stringBuilder.append(str, templateStart, str.length());
                if (argIndex < objArr.length) {
                    stringBuilder.append(" [");
                    stringBuilder.append(objArr[argIndex]);
                    for (argIndex++; argIndex < objArr.length; argIndex++) {
                        stringBuilder.append(", ");
                        stringBuilder.append(objArr[argIndex]);
                    }
                    stringBuilder.append(']');
                }
                return stringBuilder.toString();
            } else if (objArr[i] == null) {
                obj = "null";
                objArr[i] = obj;
                i++;
            } else {
                try {
                    obj = objArr[i].toString();
                    objArr[i] = obj;
                    i++;
                } catch (Exception e) {
                    String name = objArr[i].getClass().getName();
                    String hexString = Integer.toHexString(System.identityHashCode(objArr[i]));
                    obj = new StringBuilder(name.length() + 1 + hexString.length()).append(name).append('@').append(hexString).toString();
                    Logger logger = Logger.getLogger("com.google.common.base.Strings");
                    concat = String.valueOf(obj);
                    logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for " + concat, e);
                    String name2 = e.getClass().getName();
                    concat = String.valueOf(obj);
                    // The result takes the form "<com.example.Foo@1a2b threw
                    // java.lang.IllegalStateException>" and replaces the argument like any other
                    // string.
                    obj = new StringBuilder(concat.length() + 9 + name2.length()).append("<").append(obj).append(" threw ").append(name2).append(">").toString();
                    objArr[i] = obj;
                    i++;
                }
            }
        }
    }
}
