package kr.co.selvobex.sugarwallet.presentation.main

import android.webkit.JavascriptInterface

import org.json.JSONArray
import org.json.JSONObject

import kotlin.system.exitProcess

class WebInterface(private val delegate: Delegate) {

    interface Delegate {
        fun showSecureKeypad(callback: String, param: JSONObject?)  // ACT1001 - 보안키패드
        fun showPinPad(callback: String, param: JSONObject?)        // ACT1002 - pin 패드
        fun getLocalDataList(callback: String, params: JSONArray?)  // ACT1004-1 - 저장소 내용 반환
        fun putLocalData(callback: String, params: JSONArray?)      // ACT1003 - 저장소에 키, 값 저장
        fun getLocalData(callback: String, param: JSONObject?)      // ACT1004 - 저장소에 해당 키(코드)에 대한 값 반환
        fun executeEngine(callback: String, params: JSONArray?)     // ACT1005 - 엔진 실행
        fun getAppInfo(callback: String)                            // ACT1006 - 어플리케이션 정보 반환
        fun removeLocalData(callback: String)                       // ACT1012 - 저장소에 저장됐던 인증서 삭제
        fun openBrowser(param: JSONObject?)                         // ACT1013 - 외부 브라우저를 통한 URL 오픈
        fun dummy(callback: String)                                 // ACT1014 - 외부 보안망용 dummy data
        fun getPhotoFile(callback: String, param: JSONObject?)      // ACT1015 - 핸드폰에서 사진 선택 후 업로드 이미지 명 반환

        fun parseInsuranceMall(param: JSONObject?)                  // ACT5001 - 보험몰 파싱

        fun cancelEngine(callback: String)                          // ACT2006 - 엔진 중지
        fun putEngineTwoWay(callback: String, param: JSONObject?)   // ACT2007 - 스크래핑 창에 js 값을 전달한다 (스크래핑 중간결과 반환)
    }

    @JavascriptInterface
    fun dlemonclip(message: String) {
        val root = JSONObject(message)
        val action = root.optString("action_code")
        val callback = root.optString("callBack")
        val params = root.optJSONArray("action_param")

        actionRouting(action, callback, params)
    }

    private fun actionRouting(action: String, callback: String, params: JSONArray?): Delegate = delegate.apply {
        when (action) {
            // 웹 -> Native
            "ACT1001" -> delegate.showSecureKeypad(callback, params?.optJSONObject(0))
            "ACT1002" -> delegate.showPinPad(callback, params?.optJSONObject(0))
            "ACT1004-1" -> delegate.getLocalDataList(callback, params)

            "ACT1003" -> delegate.putLocalData(callback, params)
            "ACT1004" -> delegate.getLocalData(callback, params?.optJSONObject(0))
            "ACT1005" -> delegate.executeEngine(callback, params)
            "ACT1006" -> delegate.getAppInfo(callback)
            "ACT1012" -> delegate.removeLocalData(callback)
            "ACT1013" -> delegate.openBrowser(params?.optJSONObject(0))
            "ACT1014" -> delegate.dummy(callback)
            "ACT1015" -> delegate.getPhotoFile(callback, params?.optJSONObject(0))


            "ACT5001" -> delegate.parseInsuranceMall(params?.optJSONObject(0)) // 보험몰 인증서 파싱

            // 엔진 -> Native
            "ACT2006" -> delegate.cancelEngine(callback)
            "ACT2007" -> delegate.putEngineTwoWay(callback, params?.optJSONObject(0))

            // 어플리케이션 종료.
            "ACT1009" -> {
                exitProcess(0)
            }
            else -> Unit
        }
    }
}
