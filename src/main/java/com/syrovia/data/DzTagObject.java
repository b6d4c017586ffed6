/*
 * Models one XML element as a tree node with a name, an optional text value, a type and a single
 * child list. That list holds both the element's attributes, as Attribute-typed nodes, and its
 * child elements. The load overloads and valueOf feed a pull parser into the recursive parser
 * load, which builds the tree depth-first. The save overloads and toString drive one XmlSerializer
 * through the recursive save, where a non-null indent turns on pretty-printing. The lookup methods
 * search only direct children, matching names case-insensitively. save emits attributes only until
 * the first non-attribute child, so attribute nodes must stay at the front of the list, which is
 * where load puts them.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Dz的配置对象管理类。
 * <p>
 * 该对象在本质上，是对标准Xml文件进行的封装。 从而简化文件操作对象。
 *
 */
public class DzTagObject {
    /**
     * 标签的类型。
     */
    public enum Type {
        /**
         * 标签属性，需要在打开标签的同时初始化。
         */
        Attribute,

        /**
         * 标签属性，以子标签文本的形式指定。
         */
        Property,

        /**
         * 子标签容器。
         */
        Container
    }

    /**
     * 创建Xml写入对象时的默认缩进标志。
     */
    public static final String XmlSerializerIndent = "    ";

    /**
     * 创建Xml写入对象时的默认结束符。
     */
    public static final String XmlSerializerNewLine = "\r\n";

    /**
     * 标签名称。
     */
    public final String TagName;

    /**
     * 标签值。
     */
    public String TagValue = null;

    /**
     * 标签类型。
     */
    public Type TagType = Type.Property;

    /**
     * 包含的子标签。
     */
    public DzArrayList<DzTagObject> Children = null;

    /**
     * 根据指定的 标签名 创建一个空对象。
     *
     * @param tagName 标签名。
     */
    public DzTagObject(String tagName) {
        TagName = tagName;
    }

    /**
     * 根据指定的 标签名、标签值、标签类型 创建一个新对象。
     *
     * @param tagName  标签名。
     * @param tagValue 标签值。
     * @param tagType  标签类型。
     */
    public DzTagObject(String tagName, String tagValue, Type tagType) {
        TagName = tagName;
        TagValue = tagValue;
        TagType = tagType;
    }

    @Override
    public int hashCode() {
        // The hash comes from the name alone, so every tag with the same name hashes alike
        // whatever its value or children; TagName must be non-null here.
        return TagName.hashCode();
    }

    /**
     * 读取一个标签对象。
     *
     * @param source 需要读取的数据源。
     * @return 返回读取到的标签。
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static DzTagObject load(XmlPullParser source) throws XmlPullParserException, IOException {
        // 移动可解析节点
        if (!nextUntil(source, XmlPullParser.START_TAG)) {
            // nextUntil reached END_DOCUMENT without finding a start tag, for example in an empty
            // document.
            return null;
        }

        DzTagObject tag = new DzTagObject(source.getName());
        int count = source.getAttributeCount();
        if (count > 0) {
            // Attributes are stored first, in parser order, so they come before any child elements
            // added later; save depends on this order.
            tag.Children = new DzArrayList<DzTagObject>();

            for (int i = 0; i < count; ++i) {
                String name = source.getAttributeName(i);
                String value = source.getAttributeValue(i);
                tag.Children.add(new DzTagObject(name, value, Type.Attribute));
            }
        }

        // 跳过开始标签后的注释
        int next = source.next();
        while (next == XmlPullParser.COMMENT) {
            next = source.next();
        }

        // 仅当开始标签后紧跟文本（或直接结束）时，才作为标签值
        switch (next) {
            // An element closed right after its start tag, such as <a/> or <a></a>, gets an empty
            // string rather than null and keeps the default Property type. The parser stays on
            // this END_TAG, and the calling parent's loop steps past it.
            case XmlPullParser.END_TAG:
                tag.TagValue = "";
                return tag;

            case XmlPullParser.TEXT:
                // The text counts as the value only when the element closes right after it, so
                // <a>42</a> gives "42".
                tag.TagValue = source.getText();
                next = source.next();
                if (next == XmlPullParser.END_TAG) {
                    return tag;
                }

                // Text followed by a child element is dropped. For <a>\n  <b/>\n</a>, the
                // whitespace before <b> arrives as TEXT and the next event is START_TAG. The value
                // is reset to null, and the loop below handles <b> using the event already stored
                // in next.
                tag.TagValue = null;
                break;

            default:
                break;
        }

        // next already holds an unprocessed event on entry, so the step expression runs only after
        // each case has consumed it.
        for (; ; next = source.next()) {
            switch (next) {
                case XmlPullParser.END_DOCUMENT:
                // END_TAG here is this element's own closing tag, because each nested start tag is
                // consumed up to its own end by the recursive call.
                case XmlPullParser.END_TAG:
                    return tag;

                case XmlPullParser.START_TAG:
                    // On return the parser sits on the child's END_TAG, which the loop step then
                    // moves past.
                    DzTagObject child = load(source);
                    if (child == null) {
                        // A failure anywhere below makes the whole load return null instead of a
                        // partial tree.
                        return null;
                    }

                    if (tag.Children == null) {
                        tag.Children = new DzArrayList<DzTagObject>();
                    }

                    tag.Children.add(child);
                    // Holding at least one child element is what makes a tag a Container;
                    // attributes alone leave it as Property.
                    tag.TagType = Type.Container;
                    continue;

                case XmlPullParser.TEXT:
                case XmlPullParser.COMMENT:
                    // Text between or after child elements, including the indentation written by
                    // save, is ignored.
                    continue;

                default:
                    // 不知道遇到什么了，报错把
                    return null;
            }
        }
    }

    /**
     * 从指定的输入流创建一个标签对象。
     *
     * @param source 数据源。
     * @return 如果成功返回创建的对象，否则返回null。
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static DzTagObject load(InputStream source) throws XmlPullParserException, IOException {
        if (source == null) {
            return null;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is not closed here, so the caller keeps ownership of it; its bytes are
            // decoded as UTF-8.
            parser.setInput(source, "UTF-8");

            return load(parser);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据指定的文件名创建一个标签对象。
     *
     * @param fileName 标签所在的文件名。
     * @return 如果成功返回创建的对象，否则返回null。
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static DzTagObject load(String fileName) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileInputStream is = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // is is assigned inside the call so the finally block can close the file even if
            // parsing throws.
            parser.setInput(is = new FileInputStream(fileName), "UTF-8");

            return load(parser);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) is.close();
        }
    }

    public static DzTagObject valueOf(String buffer) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(buffer)) {
            return null;
        }

        // The string is encoded to UTF-8 bytes and parsed back with the same encoding; an empty or
        // null string yields null without parsing.
        ByteArrayInputStream is = new ByteArrayInputStream(buffer.getBytes("UTF-8"));
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        return load(parser);
    }

    public boolean save(XmlSerializer target, String indent) throws IOException {
        // With a non-null indent, each tag is preceded by the indent and followed by a line break,
        // and children get the indent plus four spaces. With null, only the tags and values are
        // written. For example, a root saved with "" puts its child elements at four spaces and
        // its grandchildren at eight.
        if (indent != null) {
            target.text(indent);
        }

        target.startTag(null, TagName);
        if (Children != null) {
            for (DzTagObject child : Children) {
                // Only the leading run of attribute children becomes XML attributes; the loop
                // stops at the first non-attribute child.
                if (child.isAttribute()) {
                    target.attribute(null, child.TagName, DzString.noNull(child.TagValue));
                } else {
                    break;
                }
            }
        }

        if (TagType == Type.Container) {
            if (indent != null) {
                target.text(XmlSerializerNewLine);
            }

            String childIndent = indent == null ? null : indent + XmlSerializerIndent;
            // A Container with a null child list writes an empty body instead of failing.
            for (DzTagObject child : Children != null ? Children : new DzArrayList<DzTagObject>()) {
                // Attribute children are skipped here because they were already written on the
                // start tag.
                if (!child.isAttribute() && !child.save(target, childIndent)) {
                    return false;
                }
            }

            if (indent != null) {
                target.text(indent);
            }
        } else {
            // A non-container tag writes only its value; any non-attribute children it holds are
            // not written.
            target.text(DzString.noNull(TagValue));
        }

        target.endTag(null, TagName);
        if (indent != null) {
            target.text(XmlSerializerNewLine);
        }
        return true;
    }

    /**
     * 将标签对象内容保存到指定的输出流中。
     *
     * @param target 指定的输出流，如果为null，则直接返回 false。
     * @return 如果成功返回 true，否则返回 false。
     * @throws IOException
     */
    public boolean save(OutputStream target, String indent) throws IOException {
        if (target == null) return false;

        try {
            XmlSerializer sr = Xml.newSerializer();
            // The stream is not closed here; the caller still owns it.
            sr.setOutput(target, "UTF-8");
            // The declaration is marked standalone, and a line break after it is written only in
            // indented mode.
            sr.startDocument("UTF-8", true);
            if (indent != null) {
                sr.text(XmlSerializerNewLine);
            }

            if (!save(sr, indent)) {
                return false;
            }

            sr.endDocument();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将标签对象内容保存到指定的文件中。
     *
     * @param fileName 文件名；如果为null或者空字符串，则直接返回 false。
     * @return 如果成功返回 true，否则返回 false。
     * @throws IOException
     */
    public boolean save(String fileName) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        FileOutputStream os = null;
        try {
            XmlSerializer sr = Xml.newSerializer();
            sr.setOutput(os = new FileOutputStream(fileName), "UTF-8");
            sr.startDocument("UTF-8", true);
            sr.text(XmlSerializerNewLine);

            // Saving to a file always pretty-prints, starting from an empty indent at the root.
            if (!save(sr, "")) {
                return false;
            }

            sr.endDocument();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The file is closed on every exit, including when save returns false before
            // endDocument.
            if (os != null) os.close();
        }
    }

    /**
     * 将该对象转换为对应的字符串表示。
     */
    @Override
    public String toString() {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XmlSerializer sr = Xml.newSerializer();
            sr.setOutput(os, "UTF-8");
            sr.startDocument("UTF-8", true);

            // A null indent gives compact output with no added whitespace.
            if (!save(sr, null)) {
                return null;
            }

            sr.endDocument();
            // Bytes are decoded as UTF-8; any IOException above yields null instead of
            // propagating.
            return os.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 判断该标签是不 Attribute 类型。
     */
    public boolean isAttribute() {
        return TagType == Type.Attribute;
    }

    /**
     * 根据 Tag 名称获取对应的属性。
     *
     * @param tagName 属性标签名。
     */
    public String getProperty(String tagName) {
        return getProperty(tagName, true);
    }

    /**
     * 根据 Tag 名称获取对应的属性。
     *
     * @param tagName          属性标签名。
     * @param includeAttribute 是不包含标签属性。
     */
    public String getProperty(String tagName, boolean includeAttribute) {
        if (Children == null)
            return null;
        if (TextUtils.isEmpty(tagName))
            return null;

        // Searches direct children in list order and returns the first match's value.
        for (DzTagObject child : Children) {
            switch (child.TagType) {
                // With includeAttribute true, the Attribute case falls through into the Property
                // check; with false, attributes are skipped. Container children never match.
                // Because load stores attributes first, an attribute wins over a same-named
                // property child.
                case Attribute:
                    if (!includeAttribute)
                        continue;
                case Property:
                    if (tagName.equalsIgnoreCase(child.TagName)) {
                        return child.TagValue;
                    }
                    break;

                default:
                    break;
            }
        }

        return null;
    }

    public String getContent() {
        // Prefers a non-empty Content attribute or property child; otherwise, including when that
        // value is empty, it falls back to this tag's own value.
        String content = getProperty("Content");
        return TextUtils.isEmpty(content) ? TagValue : content;
    }

    /**
     * 根据指定的标签名获取对应的子标签结点。
     */
    public DzTagObject getChild(String tagName) {
        if (Children == null)
            return null;
        if (TextUtils.isEmpty(tagName))
            return null;

        for (DzTagObject child : Children) {
            // Matches children of any type, attributes included, and returns the first match.
            if (tagName.equalsIgnoreCase(child.TagName))
                return child;
        }

        return null;
    }

    /**
     * 根据指定的标签名获取对应的子标签结点列表。
     */
    public DzArrayList<DzTagObject> getChildren(String tagName) {
        // Always returns a new list, which is empty rather than null when nothing matches; the
        // child objects themselves are shared, not copied.
        DzArrayList<DzTagObject> children = new DzArrayList<DzTagObject>();

        if (Children == null)
            return children;
        if (TextUtils.isEmpty(tagName))
            return children;

        for (DzTagObject child : Children) {
            if (tagName.equalsIgnoreCase(child.TagName)) {
                children.add(child);
            }
        }

        return children;
    }

    /**
     * 从当前位置上，一直读取标签直到指定的结点为止。
     * 读完本方法之后会移动可解析节点在指定节点上
     *
     * @param source
     * @param event
     * @return 如果找到指定的节点则返回 true， 否则返回 false。
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static boolean nextUntil(XmlPullParser source, int event) throws XmlPullParserException, IOException {
        // 移动可解析节点
        for (int curr = source.getEventType(); curr != event; curr = source.next()) {
            // If the parser already sits on the wanted event, it returns true without advancing.
            // For example, from START_DOCUMENT with START_TAG requested, it stops on the first
            // element's start tag. It returns false once END_DOCUMENT is reached without a match.
            if (curr == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
        return true;
    }
}
