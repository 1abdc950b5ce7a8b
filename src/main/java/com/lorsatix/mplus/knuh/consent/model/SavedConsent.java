/*
 * Turns an XML string into a flat record. parse walks the pull-parser events, and for each element
 * whose name equals one of the public String fields, it stores that element's text in the field
 * through reflection. The raw input is kept for getDataXml, and toString prints all fields. Until
 * parse runs, the fields and getDataXml are null, and any field whose element is missing stays
 * null afterwards.
 */
package com.lorsatix.mplus.knuh.consent.model;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// XML을 파싱하기 위한 class
public class SavedConsent {

    /**
     * Field names act as the lookup keys and must match element names exactly, including case;
     * declaration order plays no part in parsing.
     */
    public String parCMDCHD_1VisitDt;
    public String parCMDCBD_DiseaseBox_7Airway;
    public String parCMDCBD_DiseaseBox_4UnusualConstitution2;
    public String parCMDCBD_DiseaseBox_bp;
    public String parCMDCHD_1DepartmentNm;
    public String parCMDCHD_1DepartmentCd;
    public String parCMDCFT_Device;
    public String parCMDCBD_DiseaseBox_dm;
    public String parCMDCBD_DiseaseBox_6Medicine;
    public String parCMDCBD_PopupV1_DxNm;
    public String parCMDCFT_1PrintNm;
    public String parCMDCBD_DiseaseBox_1CardioVascular;
    public String parCMDCBD_DiseaseBox_5Blood;
    public String parCMDCBD_DiseaseBox_9History1;
    public String parCMDCBD_DiseaseBox_4UnusualConstitution1;
    public String parCMSGBD_INPUTNm;
    public String parCMDCHD_1InsuKind;
    public String parCMDCHD_1SocialSecuNo;
    public String parCMDCBD_DiseaseBox_3Metabolic;
    public String parCMDCBD_Doctor_Doctor1Nm;
    public String parCMDCBD_DiseaseBox_9History2;
    public String parCMSGBD_OCR_Cd;
    public String parCMDCBD_PopupV1_SurgeryDepartment;
    public String parCMDCBD_PopupV1_SurgeryDoctor;
    public String parCMDCFT_1Print_Comment;
    public String parCMDCFT_1PrintDt;
    public String parCMSGBD_PT_Address;
    public String parCMSGBD_PT_birthday;
    public String parCMDCHD_1PatientNo;
    public String parCMDCHD_1PatientNm;
    public String parCMDCHD_1PatientTel;
    public String parCMDCBD_DiseaseBox_2Respiratory;
    public String parNUR_Fast_HospitalroomNo;
    public String parCMDCHD_1SexAge;
    public String parCMDCBD_Signdate;
    public String parCMSGBD_INPUTSignature;
    public String parCMDCBD_Signtime;
    public String parCMDCBD_DiseaseBox_8HabitSmoking;
    public String parCMDCBD_Status_Etc;
    public String parCMDCFT_1PrintIP;
    public String parUrlParam;
    public String parCMDCFT_Deviceid;
    public String parCMSGBD_DrnameWrite;
    public String parCMSGBD_Drsign;
    public String parCMSGBD_PatientRel;
    public String parCMSGBD_PatientWrite;
    public String parCMSGBD_PatientSign;
    public String parCMSGBD_SignCause;

    /**
     * Not public, so Class.getField cannot find it, and the input cannot replace the stored XML.
     */
    private String dataXml;


    /**
     * Fields are not cleared first, so a second parse on the same object keeps earlier values in
     * every field the new input leaves out. Parser exceptions are printed and swallowed rather
     * than thrown, so the only sign of a failed parse is fields left unset.
     */
    public void parse(String xml)
    {
        this.dataXml=xml;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(xml)); // dataXml 파싱

            // Parsing begins at START_DOCUMENT; each pass handles the current event, then calls
            // next, so every event up to END_DOCUMENT is seen once.
            int eventType = parser.getEventType();
            String startTag;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startTag = parser.getName();

                        // The runtime class is used, so public fields added by a subclass are
                        // matched as well.
                        Class clz = getClass();

                        // The lookup comes before nextText, so an element without a field, such as
                        // the root, throws NoSuchFieldException and is skipped with nothing
                        // consumed. Its child elements are then still visited.
                        try {
                        /* 가장 중요한 함수. 스트링을 파라미터로 리플렉션 할 수 있다. */
                            Field field = clz.getField(startTag);
                            // For <parUrlParam>a=1</parUrlParam>, nextText returns "a=1" and
                            // parUrlParam is set to it, leaving the parser on the END_TAG that the
                            // following next skips. <parUrlParam/> stores an empty string, and a
                            // second parUrlParam element overwrites the first.
                            field.set(this, parser.nextText());

                      /* 값을 할당한다. */

                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Text inside elements that have no field, and whitespace between elements,
                    // arrive here and are ignored; the text of matched elements was already taken
                    // by nextText.
                    case XmlPullParser.TEXT:
                        break;
                    // The name is read but not kept, so end tags change no state.
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Reached for malformed XML and also when a matched element contains child elements,
            // since nextText then throws. The loop stops there, so fields later in the input stay
            // unset while earlier ones keep their values.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String toString() {
        // Lists every field as name='value' in a fixed order, showing unset fields as null.
        return "SavedConsent{" +
                "parCMDCHD_1VisitDt='" + parCMDCHD_1VisitDt + '\'' +
                ", parCMDCBD_DiseaseBox_7Airway='" + parCMDCBD_DiseaseBox_7Airway + '\'' +
                ", parCMDCBD_DiseaseBox_4UnusualConstitution2='" + parCMDCBD_DiseaseBox_4UnusualConstitution2 + '\'' +
                ", parCMDCBD_DiseaseBox_bp='" + parCMDCBD_DiseaseBox_bp + '\'' +
                ", parCMDCHD_1DepartmentNm='" + parCMDCHD_1DepartmentNm + '\'' +
                ", parCMDCHD_1DepartmentCd='" + parCMDCHD_1DepartmentCd + '\'' +
                ", parCMDCFT_Device='" + parCMDCFT_Device + '\'' +
                ", parCMDCBD_DiseaseBox_dm='" + parCMDCBD_DiseaseBox_dm + '\'' +
                ", parCMDCBD_DiseaseBox_6Medicine='" + parCMDCBD_DiseaseBox_6Medicine + '\'' +
                ", parCMDCBD_PopupV1_DxNm='" + parCMDCBD_PopupV1_DxNm + '\'' +
                ", parCMDCFT_1PrintNm='" + parCMDCFT_1PrintNm + '\'' +
                ", parCMDCBD_DiseaseBox_1CardioVascular='" + parCMDCBD_DiseaseBox_1CardioVascular + '\'' +
                ", parCMDCBD_DiseaseBox_5Blood='" + parCMDCBD_DiseaseBox_5Blood + '\'' +
                ", parCMDCBD_DiseaseBox_9History1='" + parCMDCBD_DiseaseBox_9History1 + '\'' +
                ", parCMDCBD_DiseaseBox_4UnusualConstitution1='" + parCMDCBD_DiseaseBox_4UnusualConstitution1 + '\'' +
                ", parCMSGBD_INPUTNm='" + parCMSGBD_INPUTNm + '\'' +
                ", parCMDCHD_1InsuKind='" + parCMDCHD_1InsuKind + '\'' +
                ", parCMDCHD_1SocialSecuNo='" + parCMDCHD_1SocialSecuNo + '\'' +
                ", parCMDCBD_DiseaseBox_3Metabolic='" + parCMDCBD_DiseaseBox_3Metabolic + '\'' +
                ", parCMDCBD_Doctor_Doctor1Nm='" + parCMDCBD_Doctor_Doctor1Nm + '\'' +
                ", parCMDCBD_DiseaseBox_9History2='" + parCMDCBD_DiseaseBox_9History2 + '\'' +
                ", parCMSGBD_OCR_Cd='" + parCMSGBD_OCR_Cd + '\'' +
                ", parCMDCBD_PopupV1_SurgeryDepartment='" + parCMDCBD_PopupV1_SurgeryDepartment + '\'' +
                ", parCMDCBD_PopupV1_SurgeryDoctor='" + parCMDCBD_PopupV1_SurgeryDoctor + '\'' +
                ", parCMDCFT_1Print_Comment='" + parCMDCFT_1Print_Comment + '\'' +
                ", parCMDCFT_1PrintDt='" + parCMDCFT_1PrintDt + '\'' +
                ", parCMSGBD_PT_Address='" + parCMSGBD_PT_Address + '\'' +
                ", parCMSGBD_PT_birthday='" + parCMSGBD_PT_birthday + '\'' +
                ", parCMDCHD_1PatientNo='" + parCMDCHD_1PatientNo + '\'' +
                ", parCMDCHD_1PatientNm='" + parCMDCHD_1PatientNm + '\'' +
                ", parCMDCHD_1PatientTel='" + parCMDCHD_1PatientTel + '\'' +
                ", parCMDCBD_DiseaseBox_2Respiratory='" + parCMDCBD_DiseaseBox_2Respiratory + '\'' +
                ", parNUR_Fast_HospitalroomNo='" + parNUR_Fast_HospitalroomNo + '\'' +
                ", parCMDCHD_1SexAge='" + parCMDCHD_1SexAge + '\'' +
                ", parCMDCBD_Signdate='" + parCMDCBD_Signdate + '\'' +
                ", parCMSGBD_INPUTSignature='" + parCMSGBD_INPUTSignature + '\'' +
                ", parCMDCBD_Signtime='" + parCMDCBD_Signtime + '\'' +
                ", parCMDCBD_DiseaseBox_8HabitSmoking='" + parCMDCBD_DiseaseBox_8HabitSmoking + '\'' +
                ", parCMDCBD_Status_Etc='" + parCMDCBD_Status_Etc + '\'' +
                ", parCMDCFT_1PrintIP='" + parCMDCFT_1PrintIP + '\'' +
                ", parUrlParam='" + parUrlParam + '\'' +
                ", parCMDCFT_Deviceid='" + parCMDCFT_Deviceid + '\'' +
                ", parCMSGBD_DrnameWrite='" + parCMSGBD_DrnameWrite + '\'' +
                ", parCMSGBD_Drsign='" + parCMSGBD_Drsign + '\'' +
                ", parCMSGBD_PatientRel='" + parCMSGBD_PatientRel + '\'' +
                ", parCMSGBD_PatientWrite='" + parCMSGBD_PatientWrite + '\'' +
                ", parCMSGBD_PatientSign='" + parCMSGBD_PatientSign + '\'' +
                ", parCMSGBD_SignCause='" + parCMSGBD_SignCause + '\'' +
                '}';
    }


    /**
     * Returns exactly the string given to the last parse call, even when that parse failed.
     */
    public String getDataXml() {  return dataXml;  }



}
