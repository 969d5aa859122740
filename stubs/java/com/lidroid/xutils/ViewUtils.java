// Replacement for the xUtils 2 library, written for this project.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds @ViewInject fields and the event annotations of a handler (and of its own superclasses
 * below the framework's classes) to the views found under a root view. Private members are
 * reached too. An id with no view under the root is logged and skipped.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            types.add(0, c);
        }
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = find(root, viewInject.value());
                if (view != null) {
                    field.setAccessible(true);
                    try {
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                bindEvents(handler, method, root);
            }
        }
    }

    private static void bindEvents(final Object handler, final Method method, View root) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        if (onClick != null) {
            for (int id : onClick.value()) {
                View view = find(root, id);
                if (view != null) {
                    view.setOnClickListener(v -> invoke(handler, method, v));
                }
            }
        }
        OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
        if (onLongClick != null) {
            for (int id : onLongClick.value()) {
                View view = find(root, id);
                if (view != null) {
                    view.setOnLongClickListener(v -> Boolean.TRUE.equals(invoke(handler, method, v)));
                }
            }
        }
        OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
        if (onItemClick != null) {
            for (int id : onItemClick.value()) {
                View view = find(root, id);
                if (view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(
                            (parent, v, position, rowId) -> invoke(handler, method, parent, v, position, rowId));
                }
            }
        }
        OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
        if (onItemLongClick != null) {
            for (int id : onItemLongClick.value()) {
                View view = find(root, id);
                if (view != null) {
                    ((AdapterView<?>) view).setOnItemLongClickListener((parent, v, position, rowId) ->
                            Boolean.TRUE.equals(invoke(handler, method, parent, v, position, rowId)));
                }
            }
        }
        OnScroll onScroll = method.getAnnotation(OnScroll.class);
        if (onScroll != null) {
            for (int id : onScroll.value()) {
                View view = find(root, id);
                if (view != null) {
                    ((AbsListView) view).setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView list, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView list, int first, int visible, int total) {
                            invoke(handler, method, list, first, visible, total);
                        }
                    });
                }
            }
        }
    }

    private static View find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            Log.w(TAG, "no view for id 0x" + Integer.toHexString(id) + " under " + root);
        }
        return view;
    }

    private static Object invoke(Object handler, Method method, Object... args) {
        method.setAccessible(true);
        try {
            return method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static boolean isFramework(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
