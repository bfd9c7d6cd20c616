package com.aliyun.iot.ilop.demo.page.bean;

/**
 * Second property set request shape (DemoApplication.setProperties2); no caller fills it.
 */
public class RequestPropertiesBean2 {
}
