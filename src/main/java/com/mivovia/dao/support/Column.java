/*
 * Runtime field annotation that gives the column name a field is stored under in its class's
 * table.
 */
package com.mivovia.dao.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String value();

	/** part of the primary key */
	boolean key() default false;
}
