/*
 * Static helpers that change how views appear to accessibility services. The first replaces a
 * view's accessibility delegate so the view reports a chosen class name and spoken text with no
 * click action. The second sends a delayed hover-enter event, and the third sets whether a view is
 * exposed to accessibility at all. Each returns at once on a null view.
 */
package com.vivo.dream.music;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityHelper {

    /**
     * 设置无障碍数据
     *
     * @param view
     * @param className 必须传 特定无障碍视图 类名
     * @param contentDescription 使用特定无障碍视图的口述
     */
    public static void setAccessibilityInfo(final View view, final String className, final String contentDescription) {
        if (view == null) return;

        // Replaces any delegate already set on the view, so a later call overwrites the class name
        // and description from an earlier one.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
                info.setContentDescription(contentDescription);
                info.setClassName(className);
            }
        });
    }

    /**
     * 请求获取无障碍焦点
     * 
     * @param view
     */
    public static void requestAccessibilityFocus(final View view) {
        if (view == null) return;

        view.setFocusable(true);

        // The hover-enter event is posted 100 ms later through the view's own message queue, so it
        // runs on the view's thread rather than inside this call.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100);
    }

    /**
     * 设置是否在无障碍访问下可见
     *
     * @param view
     * @param isImportantForAccessibility true代表在无障碍访问下可见
     */
    public static void setAccessibilityImportant(View view, boolean isImportantForAccessibility) {

        if (view == null) return;

        if (isImportantForAccessibility) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

}
