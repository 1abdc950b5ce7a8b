/*
 * Fills a record of public String fields from an XML string. Each element whose name matches a
 * public field has its text copied into that field through reflection, and the raw input is kept
 * as well. A caller runs parse first; after that the fields hold element text, getDataXml gives
 * back the input, and toString lists every field. Elements with no matching field are skipped, and
 * fields whose element never appears stay null.
 */
package com.lorsatix.mplus.knuh.consent.model;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SavedConsen_old {
    /**
     * Each public field is filled only by an element with exactly the same name, case included, so
     * renaming a field without changing the XML leaves it unset.
     */
    public String IO_roomNo;
    public String IO_ADdate;
    public String IO_Dx;
    public String IO_dm;
    public String IO_signtime;
    public String O_drsign;
    public String IO_hx;
    public String IO_heart;
    public String IO_respiration;
    public String IO_sex_age_y_m;
    public String O_Ptsign;
    public String IO_drug;
    public String IO_OPdr;
    public String O_JuminNo;
    public String IO_bp;
    public String IO_formname;
    public String IO_INPUTNM;
    public String O_Pt_rel;
    public String O_Ptname_write;
    public String O_Drname_write;
    public String IO_status_etc;
    public String IO_OPdept;
    public String IO_idio;
    public String IO_nacrotics;
    public String IO_kidney;
    public String IO_JuminNo;
    public String O_sign_cause;
    public String IO_hemorrhage;
    public String IO_smoking;
    public String IO_Pt_ID;
    public String IO_airway;
    public String IO_device;
    public String IO_Dept;
    public String IO_signdate;
    public String IO_Pt_name;
    public String IO_allergy;
    public String IO_printtime;
    public String O_device_ID;
    public String IO_ocr_cd;
    public String IO_maindr;

    /**
     * Being private, this is out of reach of getField, so no element in the input can overwrite
     * the stored XML.
     */
    private String dataXml;


    public void parse(String xml)
    {
        // Stored before parsing starts, so getDataXml returns the input even when parsing stops
        // part way.
        this.dataXml=xml;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml)); // dataXml 파싱

            int eventType = parser.getEventType();
            String startTag;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startTag = parser.getName();

                        Class clz = getClass();

                        // getField runs before nextText, so an element with no field, such as a
                        // wrapping root, throws NoSuchFieldException and is passed over without
                        // consuming its content. Its children then arrive as their own START_TAG
                        // events.
                        try {
                        /* 가장 중요한 함수. 스트링을 파라미터로 리플렉션 할 수 있다. */
                            Field field = clz.getField(startTag);
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, which the next call to next steps over. For
                            // <IO_Dx>abc</IO_Dx>, IO_Dx becomes "abc"; <IO_Dx/> gives "", and a
                            // repeated tag keeps its last value.
                            field.set(this, parser.nextText());

                      /* 값을 할당한다. */

                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML ends the whole loop here, and so does a matched element that holds
            // child elements, because nextText then throws; fields set before that point keep
            // their values.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
    public String toString() {
        // Prints each field as name='value', with unset fields shown as null, under the literal
        // label SavedConsent.
        return "SavedConsent{" +
                "IO_roomNo='" + IO_roomNo + '\'' +
                ", IO_ADdate='" + IO_ADdate + '\'' +
                ", IO_Dx='" + IO_Dx + '\'' +
                ", IO_dm='" + IO_dm + '\'' +
                ", IO_signtime='" + IO_signtime + '\'' +
                ", O_drsign='" + O_drsign + '\'' +
                ", IO_hx='" + IO_hx + '\'' +
                ", IO_heart='" + IO_heart + '\'' +
                ", IO_respiration='" + IO_respiration + '\'' +
                ", IO_sex_age_y_m='" + IO_sex_age_y_m + '\'' +
                ", O_Ptsign='" + O_Ptsign + '\'' +
                ", IO_drug='" + IO_drug + '\'' +
                ", IO_OPdr='" + IO_OPdr + '\'' +
                ", O_JuminNo='" + O_JuminNo + '\'' +
                ", IO_bp='" + IO_bp + '\'' +
                ", IO_formname='" + IO_formname + '\'' +
                ", IO_INPUTNM='" + IO_INPUTNM + '\'' +
                ", O_Pt_rel='" + O_Pt_rel + '\'' +
                ", O_Ptname_write='" + O_Ptname_write + '\'' +
                ", O_Drname_write='" + O_Drname_write + '\'' +
                ", IO_status_etc='" + IO_status_etc + '\'' +
                ", IO_OPdept='" + IO_OPdept + '\'' +
                ", IO_idio='" + IO_idio + '\'' +
                ", IO_nacrotics='" + IO_nacrotics + '\'' +
                ", IO_kidney='" + IO_kidney + '\'' +
                ", IO_JuminNo='" + IO_JuminNo + '\'' +
                ", O_sign_cause='" + O_sign_cause + '\'' +
                ", IO_hemorrhage='" + IO_hemorrhage + '\'' +
                ", IO_smoking='" + IO_smoking + '\'' +
                ", IO_Pt_ID='" + IO_Pt_ID + '\'' +
                ", IO_airway='" + IO_airway + '\'' +
                ", IO_device='" + IO_device + '\'' +
                ", IO_Dept='" + IO_Dept + '\'' +
                ", IO_signdate='" + IO_signdate + '\'' +
                ", IO_Pt_name='" + IO_Pt_name + '\'' +
                ", IO_allergy='" + IO_allergy + '\'' +
                ", IO_printtime='" + IO_printtime + '\'' +
                ", O_device_ID='" + O_device_ID + '\'' +
                ", IO_ocr_cd='" + IO_ocr_cd + '\'' +
                ", IO_maindr='" + IO_maindr + '\'' +
                '}';
    }


    /**
     * Returns the string last passed to parse, or null if parse has not run.
     */
    public String getDataXml() {  return dataXml;  }



}
