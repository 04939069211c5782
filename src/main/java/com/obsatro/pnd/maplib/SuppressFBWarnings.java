package com.obsatro.pnd.maplib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Suppresses FindBugs warnings on the annotated element.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SuppressFBWarnings {
    /**
     * @return The FindBugs warnings to suppress.
     */
    String[] value() default {};

    /**
     * @return Why the warnings are suppressed.
     */
    String justification() default "";
}
