package com.obmerex.mci.base;

/**
 * 服务器连接管理器: AppAgent holds one instance and calls nothing on it yet.
 */
public class ChannelsManager {
}
