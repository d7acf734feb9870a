package com.dalteria.common.resource;

/**
 * 资源接口
 *
 */
public interface Resource {
    /**
     * 返回html源文件内容 ENCODE：UTF-8
     * <p>
     * 包含html标签 换行 回车
     *
     * @param path 文件相对地址
     * @return html源码字符串
     */
    String getHtml(String path);

    /**
     * 返回去除html标签 换行 回车 空格的字符串
     *
     * @param path 文件相对地址
     * @return 去除标签 换行 回车 前后空格的纯文本字符串内容
     */
    String getContent(String path);

    /**
     * 获取文档属性相关信息
     *
     * @param path 文件相对地址
     * @return 文件属性相关信息字符串
     */
    String getMetadata(String path);
}
