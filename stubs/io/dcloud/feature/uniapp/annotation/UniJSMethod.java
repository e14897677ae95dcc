// Stand-in for the uni-app runtime (not served).
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that a page's JS may call. With uiThread true the runtime calls it on its
 * UI thread, else on a thread of its own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
        boolean uiThread() default true;
}
