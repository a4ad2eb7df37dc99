/*
 * Groups the app's fixed values into nested classes: request codes for activity results, view
 * codes, server endpoint names, server return codes, and audio playback values. Every member is a
 * compile-time constant, so its value is copied into each class that uses it. Changing a value
 * therefore requires those classes to be rebuilt.
 */
package com.fennebex.xingfu.common;

/**
 * 静态常量
 */
public class Constant {

    /**
     * These codes are passed to startActivityForResult. The host activity's onActivityResult must
     * test for the same values, and they must differ from any other request code that activity
     * uses.
     */
    public class RequestCode {
        public static final int TAKEPHOTO_REQUESTCODE = 200;
        public static final int OPEN_PHOTOSELECTOR_REQUESTCODE = 201;
    }

    /**
     * Seven consecutive codes, 30001 to 30007, one for each view. Any new code must stay distinct
     * from these.
     */
    public class ViewCode {
        public static final int SELECT_FEELING_VIEW = 30001;
        public static final int EDIT_TITLE_VIEW = 30002;
        public static final int EDIT_DESCRIBE_VIEW = 30003;
        public static final int IS_HIDE_NAME_VIEW = 30004;
        public static final int SHOW_POWER_VIEW = 30005;
        public static final int SELECT_TAG_VIEW = 30006;
        public static final int QUESTION_PRE_VIEW = 30007;
    }

    /**
     * 接口地址
     */
    public class ActionName {
        /**
         * Ends with a slash, so appending a name such as uploadimage.do gives a full URL.
         */
        public static final String HOSTNAME = "http://www.app-server.example/HappyHui/";
        /**
         * Only these three upload entries include the host. They are complete URLs that the URL
         * constructor accepts directly, as CommonVideoAsyncTask's actionUrl requires.
         */
        public static final String UPLOADIMAGE = HOSTNAME + "uploadimage.do";
        public static final String UPLOADTV = HOSTNAME + "uploadtv.do";
        public static final String UPLOADRADIO = HOSTNAME + "uploadRadio.do";
        /**
         * From here on, each value is a bare endpoint name with no host. A sender has to prefix a
         * base such as HOSTNAME before it forms a usable URL.
         */
        public static final String REGISTER = "register.do";
        public static final String SELECTBEGINIMAGE = "selectBeginImage.do";
        public static final String RESETPASSWORD = "resetPassword.do";
        public static final String LOGIN = "login.do";

        public static final String GETVALIDATIONCODE = "getValidationCode.do";

        /**
         * The MindAsk names below and the MindAskLog names that follow are separate paths that
         * differ by a single word. Check the right one is chosen, because a mix-up reaches a
         * different endpoint.
         */
        public static final String ADDMINDASK = "addMindAsk.do";
        public static final String DELETEMINDASK = "deleteMindAsk.do";
        public static final String QUERYMINDASK = "queryMindAsk.do";
        public static final String QUERYMINDASKDETAIL = "queryMindAskDetail.do";
        public static final String QUERYMINDASKDISCUSSION = "queryMindAskDiscussion.do";
        public static final String ADDMINDASKDISCUSSION = "addMindAskDiscussion.do";
        public static final String ADDMINDASKDISCUSSIONREPLY = "addMindAskDiscussionReply.do";

        // 机过云淡
        public static final String ADDMINDASKLOG = "addMindAskLog.do";
        public static final String DELETEMINDASKLOG = "deleteMindAskLog.do";
        public static final String QUERYMINDASKLOG = "queryMindAskLog.do";
        public static final String QUERYMINDASKLOGDETAIL = "queryMindAskLogDetail.do";
        public static final String QUERYMINDASKLOGDISCUSSION = "queryMindAskLogDiscussion.do";
        public static final String ADDMINDASKLOGDISCUSSION = "addMindAskLogDiscussion.do";

        public static final String UPDATEUSERINFO = "updateUserInfo.do";

        /**
         * ADDUSERATTENTION and ADDTEACHERATTENTION are distinct paths, and each has its own
         * removal name: DELETEUSERATTENTION and CANCELTEACHERATTENTION respectively.
         */
        public static final String ADDUSERATTENTION = "addUserAttention.do";

        public static final String DELETEUSERATTENTION = "deleteUserAttention.do";
        public static final String QUERYMYATTENTION = "queryMyAttention.do";
        public static final String QUERYUSERINFOBYID = "queryUserInfoById.do";
        public static final String ADDTEACHERATTENTION = "addTeacherAttention.do";

        public static final String ADDSHARE = "addShare.do";
        public static final String QUERYSHARE = "queryShare.do";
        public static final String DELETESHARE = "deleteShare.do";
        public static final String QUERYMYSHARE = "queryMyShare.do";
        public static final String ADDSHAREDISCUSSION = "addShareDiscussion.do";
        public static final String QUERYSHAREDISCUSSION = "queryShareDiscussion.do";
        public static final String QUERYSHAREDETAIL = "queryShareDetail.do";
        public static final String CANCELTEACHERATTENTION = "cancelTeacherAttention.do";
        public static final String ADDSHARECOLLECTION = "addShareCollection.do";
        public static final String DELETESHARECOLLECTION = "deleteShareCollection.do";
        public static final String QUERYMYCOLLECTION = "queryMyCollection.do";
        public static final String QUERYMYDISCUSSION = "queryMyDiscussion.do";
        public static final String ADDHAPPYPRAISE = "addHappyPraise.do";
        public static final String DELETEHAPPYPRAISE = "deleteHappyPraise.do";
        public static final String ADDHAPPYCOLLECTION = "addHappyCollection.do";
        public static final String DELETEHAPPYCOLLECTION = "deleteHappyCollection.do";
        public static final String ADDHAPPYDISCUSSION = "addHappyDiscussion.do";
        public static final String QUERYHAPPYDISCUSSION = "queryHappyDiscussion.do";
        public static final String ADDHAPPYREPORT = "addHappyReport.do";
        public static final String UPDATEPASSWORD = "updatePassword.do";
        public static final String QUERYHAPPY = "queryHappy.do";
        public static final String QUERYHAPPYDETAIL = "queryHappyDetail.do";
        public static final String ADDPRAISEMINDASK = "addPraiseMindAsk.do";
        public static final String QUERYSHOW = "queryShow.do";
        public static final String QUERYSHOWDETAIL = "queryShowDetail.do";
        public static final String ADDTEACHERGIFT = "addTeacherGift.do";
        public static final String QUERYGIFTBYTEACHER = "queryGiftByTeacher.do";

        public static final String QUERYMYGIFT = "queryMyGift.do";
        public static final String ADDTEACHERMESSAGE = "addTeacherMessage.do";
        public static final String QUERYTEACHERMESSAGE = "queryTeacherMessage.do";
        public static final String ADDREPLYTEACHERMESSAGE = "addReplyTeacherMessage.do";
        public static final String DELETETEACHERMESSAGE = "deleteTeacherMessage.do";
        public static final String ADDVOTES = "addVotes.do";
        /** 问学系列 **/

        public static final String QUERYALLGIFT = "queryAllGift.do";
        /**
         * The Radio names select by time, label, id or the Bianqi value below. Each is a separate
         * path, so adding a new selector means adding a new constant.
         */
        public static final String QUERYRADIOBYTIME = "queryRadioByTime.do";
        public static final String QUERYRADIOBYLABEL = "queryRadioByLabel.do";
        public static final String QUERYALLLABEL = "queryAllLabel.do";
        public static final String QUERYRADIOBYID = "queryRadioById.do";
        public static final String QUERYRADIODISCUSSIONBYID = "queryRadioDiscussionById.do";
        public static final String ADDRADIODISCUSSION = "addRadioDiscussion.do";
        public static final String ADDRADIOCOLLECTION = "addRadioCollection.do";
        public static final String DELETERADIOCOLLECTION = "deleteRadioCollection.do";
        public static final String QUERYMYRADIO = "queryMyRadio.do";
        public static final String ADDRADIO = "addRadio.do";
        public static final String DELETERADIO = "deleteRadio.do";
        public static final String UPDATERADIO = "updateRadio.do";
        public static final String QUERYRADIOBYIDTUIJIAN = "queryRadioByIdTuijian.do";

        public static final String SELECTSCHOOL = "selectSchool.do";
        public static final String SELECTTUIJIANTVBYSCHOOL = "selectTuiJianTvBySchool.do";
        public static final String SELECTTUIJIANTVBYTEACHER = "selectTuiJianTvByTeacher.do";

        public static final String SELECTTUIJIANTV = "selectTuiJianTv.do";
        public static final String SELECTTUIJIANTVDETAIL = "selectTuiJianTvDetail.do";
        public static final String SELECTTUIJIANTVDETAILDISCUSSION = "selectTuiJianTvDetailDiscussion.do";
        /**
         * These three values are all lowercase, unlike their neighbours. The string is the path
         * text itself, so keep the spelling and case exactly as written.
         */
        public static final String ADDUSERIMAGE = "adduserimage.do";
        public static final String QUERYUSERIMAGE = "queryuserimage.do";
        public static final String DELETEUSERIMAGE = "deleteuserimage.do";
        public static final String SELECTTEACHER = "selectTeacher.do";
        public static final String SELECTTEACHERANDSCHOOL = "selectTeacherAndSchool.do";
        public static final String SELECTTEACHERTVBYJI = "selectTeacherTvByJi.do";

        // 电台背景图片
        public static final String QUERYRADIOBGIMAGE = "queryRadioBgImage.do";
        public static final String QUERYRADIOBYBIANQI = "queryRadioByBianqi.do";
        /**
         * 动态、活动、学习、通告
         */
        public static final String NEWQUERYSHARE = "newQueryShare.do";
        /**
         * The names starting with new sit beside the share names above, such as addShare.do and
         * queryShare.do. Both sets are separate paths, so choosing the wrong constant reaches a
         * different endpoint.
         */
        public static final String QUERYSTUDYDETAIL = "queryStudyDetail.do";
        public static final String NEWPRAISESHARE = "newPraiseShare.do";
        public static final String NEWDELETEPRAISESHARE = "newDeletePraiseShare.do";
        public static final String NEWADDSHARE = "newAddShare.do";
        public static final String NEWDELETESHARE = "newDeleteShare.do";
        public static final String NEWQUERYSHAREDETAIL = "newQueryShareDetail.do";
        public static final String NEWQUERYSHAREDISCUSSION = "newQueryShareDiscussion.do";
        public static final String NEWADDSHAREDISCUSSION = "newAddShareDiscussion.do";

        public static final String QUERYTEACHERINTRODUCE = "queryTeacherIntroduce.do";
        public static final String QUERYTUIJIANSTUDY1 = "queryTuiJianStudy1.do";
        public static final String QUERYTUIJIANSTUDY2 = "queryTuiJianStudy2.do";
        public static final String QUERYSTUDY1 = "queryStudy1.do";
        public static final String QUERYSTUDY2 = "queryStudy2.do";
        public static final String QUERYACTIVITYDETAIL = "queryActivityDetail.do";
        public static final String QUERYACTIVITY = "queryActivity.do";
        public static final String QUERYTVINFOBYID = "queryTvInfoById.do";
        public static final String QUERYTVINFOTUIGUANG = "queryTvInfoTuiGuang.do";
        public static final String SELECTINFORMATION = "selectInformation.do";
        public static final String SELECTINFORMATIONBYID = "selectInformationById.do";
        public static final String SELECTINFORMATIONTUIGUANG = "selectInformationTuiGuang.do";
        public static final String SELECTSCHOOLTVDETAIL = "selectSchoolTvDetail.do";
        public static final String QUERYFEATURE = "queryFeature.do";
        public static final String QUERYFEATUREDETAIL = "queryFeatureDetail.do";
        public static final String QUERYTEACHERTV = "queryTeacherTV.do";
        public static final String QUERYTEACHERSELFTV = "queryTeacherSelfTV.do";
        public static final String QUERYADDRECORDBYTODAY = "queryAddRecordByToday.do";
        /**
         * Each value is used as given, with no extension added elsewhere in these files, so .do
         * must stay part of the text.
         */
        public static final String LOGINBYTHIRDPARTY = "loginByThirdParty.do";
        public static final String ADDTVDISCUSSION = "addTvDiscussion.do";
    }

    /**
     * 返回码
     */
    public class ReturnCode {
        /**
         * Return codes are four-digit strings, not numbers, so compare them with equals and keep
         * the leading zeros. Only RETURN_SUCCESS is named as success.
         */
        public static final String RETURN_SUCCESS = "0000";
        public static final String RETURN_EXCEPTION_ERROR = "0001";
        public static final String RETURN_SERVER_ERROR = "0002";
        public static final String RETURN_NO_DATA = "0003";
        public static final String RETURN_NEED_PARAMETER = "0004";
        public static final String RETURN_HAVE_VOITE = "0005";
        /**
         * The codes starting with 1 are not consecutive: 1008 and 1009 are not defined here, and
         * HAVE_ATTENTION is 1010.
         */
        public static final String RETURN_VALIDATION_CODE_WRONG = "1001";
        public static final String RETURN_ALREADY_EXISTED = "1002";
        public static final String RETURN_NAME_OR_PASS_WRONG = "1003";
        public static final String RETURN_USER_NOT_EXISTED = "1004";
        public static final String USER_PHONE_NULL = "1005";
        public static final String USER_PASSWORD_NULL = "1006";
        public static final String USER_CODE_NULL = "1007";
        public static final String HAVE_ATTENTION = "1010";
    }

    /**
     * 音频播放常用变量
     */
    public class MusicCode {

        /**
         * This is an action string, so every sender and receiver of progress updates must use this
         * exact text.
         */
        public static final String AUDIO_PROGRESS_ACTION = "xingfu.audio.progress.action";
        /**
         * Hex 0x7d1 to 0x7d4, which is 2001 to 2004, one value for each playback command. They
         * must stay distinct so a handler can switch on them.
         */
        public static final int AUDIO_PLAY = 0x7d1;
        public static final int AUDIO_PAUSE = 0x7d2;
        public static final int AUDIO_CONTINUE = 0x7d3;
        public static final int AUDIO_UPDATE_PROGRESS = 0x7d4;
    }

}
