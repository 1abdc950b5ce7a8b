package kr.co.welnonor.eform.type.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * eform 생성에 필요한 xml 엘리먼트 태그 클래스
 */
public class XmlElement {
    private ArrayList<XmlElement> _childNodes = new ArrayList<>();
    private HashMap<String, String> _attributes = new HashMap<>();

    private XmlElement _parent = null;
    private String _xpath = "";
    private String _value = "";
    private String _tagName = "";
    private boolean _saveCData = false;

    /**
     * With a non-null parent, refreshXPath also adds this element to the parent's child list.
     */
    public XmlElement(String tagName, XmlElement parent) {
        this._tagName = tagName;
        this._parent = parent;
        refreshXPath();
    }

    /**
     * xml 엘리먼트의 xpath를 새로고침한다.
     */
    public void refreshXPath() {
        // Builds the xpath from the parent's stored xpath, so parents must be current first. For
        // example, parent "/form" and tag "page" give "/form/page", and a root gives "/page".
        StringBuffer stringBuffer = new StringBuffer();

        if (this._parent != null) {
            stringBuffer.append(_parent.getXpath());
            stringBuffer.append("/");
            stringBuffer.append(this._tagName);
            this._xpath = stringBuffer.toString();

            // Keeps repeated refreshes from adding this element to the parent more than once.
            if (!_parent.getChildNodes().contains(this)) {
                _parent.getChildNodes().add(this);
            }
        } else {
            stringBuffer.append("/");
            stringBuffer.append(this._tagName);
            this._xpath = stringBuffer.toString();
        }

        // Recurses so that every descendant picks up the new prefix after a move or rename.
        for (XmlElement xmlElement : this._childNodes) {
            xmlElement.refreshXPath();
        }
    }

    public XmlElement getParent() {
        return _parent;
    }

    /**
     * When refreshXPath is false, the stored xpaths of this element and its descendants stay as
     * they were. parent must not be null here, because it is dereferenced.
     */
    public void setParent(XmlElement parent, boolean refreshXPath) {
        // An element moved to another parent leaves the old parent's child list.
        if (this._parent != null && this._parent != parent) {
            this._parent.getChildNodes().remove(this);
        }
        this._parent = parent;

        if (refreshXPath) {
            refreshXPath();
        } else {
            if (!_parent.getChildNodes().contains(this)) {
                _parent.getChildNodes().add(this);
            }
        }

    }

    public String getTagName() {
        return _tagName;
    }

    /**
     * The xpath is not recomputed here, so lookups by xpath keep using the old name until
     * refreshXPath runs.
     */
    public void setTagName(String tagName) {
        this._tagName = tagName;
    }

    /**
     * Returns the live list, so changes to it affect this element directly.
     */
    public ArrayList<XmlElement> getChildNodes() {
        return this._childNodes;
    }

    public String getAttribute(String name) {
        return _attributes.get(name);
    }

    public HashMap<String, String> getAttributes() {
        return _attributes;
    }

    /**
     * 현재 xml 엘리먼트의 위치를 반환한다.
     */
    public String getXpath() {
        return _xpath;
    }

    /**
     * xpath를 지정한다.
     */
    public void setXpath(String xpath) {
        this._xpath = xpath;
    }

    /**
     * 현재 엘리먼트의 값을 가져온다.
     */
    public String getValue() {
        return _value;
    }

    /**
     * 현재 엘리먼트의 값을 지정한다.
     */
    public void setValue(String value) {
        this._value = value;
    }

    /**
     * 현재 엘리먼트에 새로운 엘리먼트를 추가한다.
     *
     * @param child 자식 엘리먼트
     * @param refreshXPath 자식 엘리먼트의 xpath를 새로고침할 것인지에 대한 여부
     */
    public void appendChild(XmlElement child, boolean refreshXPath) {
        child.setParent(this, refreshXPath);
    }

    /**
     * 새로운 엘리먼트들을 추가한다.
     * @param childNodes 엘리먼트 리스트
     * @param refreshXPath 자식 엘리먼트의 xpath를 새로고침할 것인지에 대한 여부
     */
    public void appendChildNodes(List<XmlElement> childNodes, boolean refreshXPath) {
        for (XmlElement xmlElement : childNodes) {
            xmlElement.setParent(this, refreshXPath);
        }
    }

    /**
     * 기존 자식 엘리먼트를 삭제한다.
     */
    public void removeChild(XmlElement child) {
        // The removed child keeps its parent reference and xpath.
        _childNodes.remove(child);
    }

    /**
     * 기존 자식 엘리먼트를 삭제한다.
     */
    public void removeChild(int index) {
        _childNodes.remove(index);
    }

    /**
     * 기존 자식 엘리먼트를 삭제한다.
     */
    public void removeChild(String tagName) {
        // Walks backwards so that a removal does not shift the elements still to be checked. Tag
        // names match ignoring case.
        for (int i = _childNodes.size() - 1; i >= 0; i--) {
            if (_childNodes.get(i).getTagName().equalsIgnoreCase(tagName)) {
                _childNodes.remove(i);
            }
        }
    }

    /**
     *현재 자식 엘리먼트를 모두 삭제한다.
     */
    public void clearChildElement(){
        _childNodes.clear();
    }

    /**
     * tagName과 동일한 엘리먼트들을 가져온다.
     * @param xmlElementList 반환할 엘리먼트 배열 객체
     * @param tagName 엘리먼트 태그명
     */
    public void getElementByTagName(ArrayList<XmlElement> xmlElementList, String tagName) {
        // Depth-first, parents before their children. This element itself is never tested, only
        // its descendants.
        for (XmlElement xmlElement : _childNodes) {
            if (xmlElement.getTagName().equalsIgnoreCase(tagName)) {
                xmlElementList.add(xmlElement);
            }
            if (xmlElement.getChildNodes().size() > 0) {
                xmlElement.getElementByTagName(xmlElementList, tagName);
            }
        }
    }

    /**
     * tagName과 동일한 엘리먼트들을 가져온다.
     * @param tagName 엘리먼트 태그명
     * @return 엘리먼트 배열 객체
     */
    public ArrayList<XmlElement> getElementByTagName(String tagName) {
        ArrayList<XmlElement> xmlElementList = new ArrayList<>();
        getElementByTagName(xmlElementList, tagName);
        return xmlElementList;
    }

    /**
     * xpath와 동일한 엘리먼트들을 가져온다.
     * @param xpath 해당 엘리먼트의 xpath
     * @param xmlElementList 반환할 엘리먼트 배열 객체
     */
    public void getElementByXpath(String xpath, ArrayList<XmlElement> xmlElementList) {
        // Descends only into children whose stored xpath is a prefix of the target. The prefix
        // test is case-sensitive, but the final match ignores case. Elements with stale xpaths can
        // be missed.
        for (XmlElement xmlElement : _childNodes) {
            if(xpath.startsWith(xmlElement.getXpath())) {
                if(xpath.equalsIgnoreCase(xmlElement.getXpath())) {
                    xmlElementList.add(xmlElement);
                } else {
                    if (xmlElement.getChildNodes().size() > 0) {
                        xmlElement.getElementByXpath(xpath, xmlElementList);
                    }
                }
            }
        }
    }

    /**
     * xpath와 동일한 엘리먼트들을 가져온다.
     * @param xpath 해당 엘리먼트의 xpath
     */
    public ArrayList<XmlElement> getElementByXpath(String xpath) {
        ArrayList<XmlElement> xmlElementList = new ArrayList<>();
        getElementByXpath(xpath, xmlElementList);
        return xmlElementList;
    }

    public void appendAttribute(String name, String value) {
        _attributes.put(name, value);
    }

    public void appendAttribute(HashMap<String, String> attributes) {
        _attributes.putAll(attributes);
    }

    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    public void removeAttribute(int index) {
        // index counts the attributes in the map's order, the order getXmlString writes them in.
        _attributes.remove(new ArrayList<>(_attributes.keySet()).get(index));
    }

    /**
     * 현재 엘리먼트의 xmlstring 값을 반환한다.
     */
    public String getXmlString() {
        StringBuffer stringBuffer = new StringBuffer();
        getXmlString(stringBuffer);

        String result = stringBuffer.toString();
        stringBuffer.setLength(0);

        return result;
    }

    /**
     * 현재 엘리먼트의 xmlstring 값을 반환한다.
     * @param stringBuffer 반환할 문자열 버퍼
     */
    public void getXmlString(StringBuffer stringBuffer) {
        StringBuffer thisStringBuffer = new StringBuffer();

        thisStringBuffer.append("<");
        thisStringBuffer.append(_tagName);

        // The order of attributes follows HashMap iteration, not insertion. Null or
        // whitespace-only values are written without escaping.
        for (String key : _attributes.keySet()) {
            String value = _attributes.get(key);
            if (value != null && !value.trim().equals("")) {
                value = getStringConvertToXmlAttributeValue(_attributes.get(key));
            }

            thisStringBuffer.append(" ");
            thisStringBuffer.append(key);
            thisStringBuffer.append("=\"");
            thisStringBuffer.append(value);
            thisStringBuffer.append("\"");
        }

        thisStringBuffer.append(">");

        // A text value is written only when there are no children; otherwise _value is ignored.
        // With saveCData, an empty CDATA section is still written.
        if (_childNodes.size() == 0) {
            if (_value != null && !_value.trim().equals("")) {
                if (_saveCData) {
                    thisStringBuffer.append("<![CDATA[");
                    // CDATA content is written without escaping.
                    thisStringBuffer.append(_value);
                    thisStringBuffer.append("]]>");
                } else {
                    thisStringBuffer.append(getStringConvertToXmlAttributeValue(_value));
                }
            } else if (_saveCData) {
                thisStringBuffer.append("<![CDATA[");
                thisStringBuffer.append("]]>");
            }
        } else {
            for (XmlElement xmlElement : _childNodes) {
                xmlElement.getXmlString(thisStringBuffer);
            }
        }

        thisStringBuffer.append("</");
        thisStringBuffer.append(_tagName);
        thisStringBuffer.append(">");

        stringBuffer.append(thisStringBuffer.toString());
    }

    public boolean isSaveCData() {
        return _saveCData;
    }

    public void setSaveCData(boolean saveCData) {
        this._saveCData = saveCData;
    }

    /**
     * 특정 문자열을 xml 특수문자로 인코딩한다.
     * @param resultValue 인코딩할 문자열
     * @return 인코딩된 문자열
     */
    private String getStringConvertToXmlAttributeValue(String resultValue) {

        // The & has to be replaced first. Otherwise the entities added below would be escaped
        // again, for example "<" would become "&amp;lt;".
        if (resultValue.indexOf("&") != -1) {
            resultValue = resultValue.replace("&", "&amp;");
        }

        if (resultValue.indexOf("\"") != -1) {
            resultValue = resultValue.replace("\"", "&quot;");
        }

        if (resultValue.indexOf("'") != -1) {
            resultValue = resultValue.replace("'", "&apos;");
        }

        if (resultValue.indexOf("<") != -1) {
            resultValue = resultValue.replace("<", "&lt;");
        }

        if (resultValue.indexOf(">") != -1) {
            resultValue = resultValue.replace(">", "&gt;");
        }

        // CR and LF become character references so that XML attribute-value normalization does not
        // turn them into spaces.
        if (resultValue.indexOf("\r") != -1) {
            resultValue = resultValue.replace("\r", "&#xD;");
        }

        if (resultValue.indexOf("\n") != -1) {
            resultValue = resultValue.replace("\n", "&#xA;");
        }

        return resultValue;
    }
}
