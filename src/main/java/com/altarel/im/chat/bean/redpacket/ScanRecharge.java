package com.altarel.im.chat.bean.redpacket;

/**
 * The server's record of a declared recharge (the app reads nothing of it).
 */
public class ScanRecharge {
}
