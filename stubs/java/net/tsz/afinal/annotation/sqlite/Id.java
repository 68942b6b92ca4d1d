// Stand-in for the afinal library (net.tsz.afinal): primary key field of a FinalDb entity.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	/** 主键列名；为空时用字段名 */
	String column() default "";
}
