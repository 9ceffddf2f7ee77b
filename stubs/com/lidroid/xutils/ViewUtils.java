// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
	/** Sets the holder's @ViewInject fields from root and binds its @OnClick methods. */
	public static void inject(final Object holder, View root) {
		try {
			for (Field f : holder.getClass().getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					f.set(holder, root.findViewById(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method m : holder.getClass().getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc == null)
				continue;
			m.setAccessible(true);
			for (int id : oc.value())
				root.findViewById(id).setOnClickListener(v -> {
					try {
						m.invoke(holder, v);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
		}
	}
}
