package com.altarel.im.chat.bean;

/**
 * The server's answer to adding a friend (nothing of it is read).
 */
public class AddAttentionResult {
}
