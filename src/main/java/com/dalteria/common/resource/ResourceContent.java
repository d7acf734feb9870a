package com.dalteria.common.resource;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.ContentHandler;

/**
 * 获取内容工具类
 *
 * @类名称: ResourceContent
 */
public final class ResourceContent {
    /**
     * This is a static-only utility and is never instantiated.
     */
    private ResourceContent() {

    }

    /**
     * 获取html代码
     *
     * @param in 文档
     * @return html代码
     * @throws Exception 处理异常
     */
	public final static String getHtml(InputStream in) throws Exception {
        return IOUtils.toString(in, "UTF-8");
    }

    /**
     * 获取doc类型文档的html代码
     *
     * @param buff doc文档
     * @return html代码
     * @throws Exception 处理异常
     */
	public final static String getHtmlByDoc(byte[] buff) throws Exception {
        return "";
    }

    /**
     * 获取docx类型文档的html代码
     *
     * @param in docx文档
     * @return html代码
     * @throws Exception 处理异常
     */
	public final static String getHtmlByDocx(InputStream in) throws Exception {
        return "";
    }

    /**
     * 获取文档的纯文本内容
     *
     * @param in 文档
     * @return 纯文本内容
     * @throws Exception 处理异常
     */
	public final static String getContent(InputStream in) throws Exception {
        // Tika detects the format itself and returns text only up to its default maximum length,
        // so longer documents come back cut.
        String outText = new Tika().parseToString(in);
        // The caller's stream is closed here and cannot be read again afterwards.
        in.close();
        // Only line feeds are removed, then the ends are trimmed; carriage returns and inner
        // spaces stay. For example, "a\nb \n" becomes "ab".
        return outText != null ? outText.replaceAll("\\n", "").trim() : "";
    }

    /**
     * 获取文档的纯文本内容
     *
     * @param in 文档
     * @return 纯文本内容
     * @throws Exception 处理异常
     */
    public final static String getContentNOTrim(InputStream in) throws Exception {
        String outText = new Tika().parseToString(in);
        in.close();
        // Line breaks are kept and only the ends are trimmed.
        return outText != null ? outText.trim() : "";
    }

    /**
     * 获取文档的属性信息
     *
     * @param in 文档
     * @return 属性信息字符串
     * @throws Exception 处理异常
     */
	public static String getMetadata(InputStream in) throws Exception {
        Metadata m = new Metadata();
        Parser p = new AutoDetectParser();
        // The body text has no limit, so a long document still gives its metadata. The collected
        // text is discarded, because only the metadata filled in during parsing is returned.
        ContentHandler handler = new BodyContentHandler(-1);
        ParseContext pc = new ParseContext();
        pc.set(Parser.class, p);
        p.parse(in, handler, m, new ParseContext());
        return m.toString();
    }

    /**
     * Prints the metadata, the "tIME" and "Content-Type" values and every metadata name to
     * standard output, and returns nothing.
     */
    public static void getMetadata1(InputStream in) throws Exception {
        Metadata m = new Metadata();
        Parser p = new AutoDetectParser();
        ContentHandler handler = new BodyContentHandler(-1);
        ParseContext pc = new ParseContext();
        pc.set(Parser.class, p);
        p.parse(in, handler, m, new ParseContext());
        System.out.println(m.toString());
        System.out.println(m.get("tIME"));
        System.out.println(m.get("Content-Type"));
        for (String n : m.names()) {
            System.out.println(n);
        }
    }

    public static void main(String[] args) throws Exception {
        getMetadata1(Files.newInputStream(Paths.get("C:\\Users\\user\\Desktop\\推荐系统.docx")));
    }
}
