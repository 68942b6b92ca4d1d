// Stand-in for the afinal library (net.tsz.afinal): table name of a FinalDb entity class.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** 表名；为空时用类的全名（'.' 换成 '_'） */
	String name() default "";
}
