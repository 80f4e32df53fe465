package com.vivo.common.widget;

/**
 * Stand-in for the phone launcher's widget interface, which the launcher's own framework supplies
 * on the device. The launcher calls onActive when the widget's page comes into view and
 * onInactive when it leaves; only the members the widget implements are declared.
 */
public interface BBKAnimWidgetBase {

    void onActive(int start, int curr);

    void onInactive(int start);
}
