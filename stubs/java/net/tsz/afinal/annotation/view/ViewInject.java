// Stand-in for the afinal library (net.tsz.afinal): view injection annotation read by FinalActivity.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在 Activity 的字段上：setContentView 之后按 id 查找 View 赋给该字段；
 * click 为 public void m(View) 的方法名，itemClick 为 m(AdapterView, View, int, long) 的方法名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";

	/**
	 * Unlike afinal's ViewInject, there are no longClick, itemLongClick or select attributes.
	 */
	String itemClick() default "";
}
