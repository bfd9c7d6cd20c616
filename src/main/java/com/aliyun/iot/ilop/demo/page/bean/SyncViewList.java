package com.aliyun.iot.ilop.demo.page.bean;

/**
 * The synced view data (value of SYNC_DATA_DOWN), passed on as it is in a WIFIMessageInfo.
 */
public class SyncViewList {
}
