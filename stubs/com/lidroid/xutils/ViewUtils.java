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
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject != null) {
					f.setAccessible(true);
					// Unlike xUtils, which skips a missing view and logs failures, this stub
					// stores null and throws.
					f.set(holder, root.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : holder.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null)
				continue;
			method.setAccessible(true);
			for (int id : onClick.value())
				root.findViewById(id).setOnClickListener(v -> {
					try {
						method.invoke(holder, v);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
		}
	}
}
