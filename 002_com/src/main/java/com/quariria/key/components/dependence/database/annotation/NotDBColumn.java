/*
 * A runtime-retained marker annotation for fields. It has no members, so only its presence on a
 * field carries meaning.
 */
package com.quariria.key.components.dependence.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotDBColumn {
}
