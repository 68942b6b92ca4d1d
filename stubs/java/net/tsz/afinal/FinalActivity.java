// Stand-in for the afinal library (net.tsz.afinal): Activity that injects @ViewInject fields and
// wires their click / item-click handlers by reflection after setContentView.
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName()
							+ ": view " + (view == null ? null : view.getClass().getName()), e);
				}
				if (view == null) {
					continue;
				}
				// AdapterView 不接受 setOnClickListener（平台会抛异常），只接点击项
				if (inject.click().length() > 0 && !(view instanceof AdapterView)) {
					view.setOnClickListener(new Dispatcher(this, inject.click()));
				}
				if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new Dispatcher(this, inject.itemClick()));
				}
			}
		}
	}

	/** 点击时按名字找到 Activity 里的处理方法并调用 */
	private static final class Dispatcher implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final Object target;
		private final String methodName;

		Dispatcher(Object target, String methodName) {
			this.target = target;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			invoke(new Class<?>[] { View.class }, v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, view, position, id);
		}

		private void invoke(Class<?>[] types, Object... args) {
			Method method = null;
			for (Class<?> c = target.getClass(); c != null && method == null; c = c.getSuperclass()) {
				try {
					method = c.getDeclaredMethod(methodName, types);
				} catch (NoSuchMethodException e) {
					// 继续在父类中查找
				}
			}
			if (method == null) {
				Log.w("FinalActivity", "no handler method " + methodName + " in " + target.getClass().getName());
				return;
			}
			method.setAccessible(true);
			try {
				method.invoke(target, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
