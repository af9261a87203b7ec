/*
 * Turns numeric server error codes into Korean user-facing messages and carries them as a
 * ParseException. A code can come straight from the constructor or be read from a JSON error body
 * through messageFromJson.
 */
package app.booking;

import com.parse.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiException extends ParseException {

    /**
     * Each listed code maps to one fixed message. Codes 1015 and 1018 share one text, as do 1026
     * and 1027. Any code without a case, such as 1023 or the 1100 default, leaves the message
     * empty.
     */
    private static String messageForCode(int code) {
        String message = "";
        switch (code){
            case 100:
                message = "서버에 연결할 수 없습니다.";
                break;
            case 101:
                message = "존재하지 않는 접근입니다";
                break;
            case 125:
                message = "잘못된 이메일 형식입니다.";
                break;
            case 202:
                message = "이미 사용 중인 계정입니다.";
                break;
            case 209:
                message = "잘못된 세션입니다.";
                break;
            case 1000:
                message = "입력값이 부족합니다.";
                break;
            case 1001:
                message = "로그인 할 수 없습니다.";
                break;
            case 1002:
                message = "전화번호 인증이 필요합니다.";
                break;
            case 1003:
                message = "전화번호 인증 코드가 맞지 않습니다.";
                break;
            case 1004:
                message = "서비스 가능 지역이 아닙니다.";
                break;
            case 1005:
                message = "잘못된 입력값 입니다.";
                break;
            case 1006:
                message = "예약에 실패하였습니다.";
                break;
            case 1007:
                message = "스케쥴을 찾을 수 없습니다.";
                break;
            case 1008:
                message = "접근할 수 없습니다.";
                break;
            case 1009:
                message = "가능한 클리너가 없습니다.";
                break;
            case 1010:
                message = "서비스 카테고리가 맞지 않습니다.";
                break;
            case 1011:
                message = "이미 취소된 예약입니다.";
                break;
            case 1012:
                message = "해당 예약을 취소할 수 없습니다.";
                break;
            case 1013:
                message = "3시간 이내에는 예약할 수 없습니다.";
                break;
            case 1014:
                message = "3시간 이내에는 취소할 수 없습니다.";
                break;
            case 1015:
            case 1018:
                message = "인증 코드를 발송할 수 없습니다.";
                break;
            case 1016:
                message = "계정을 찾을 수 없습니다.";
                break;
            case 1017:
                message = "인증 시간이 만료되었습니다.";
                break;
            case 1019:
                message = "쿠폰을 찾을 수 없습니다.";
                break;
            case 1020:
                message = "쿠폰이 만료되었습니다.";
                break;
            case 1021:
                message = "이미 사용한 쿠폰입니다.";
                break;
            case 1022:
                message = "쿠폰이 소진되었습니다.";
                break;
            case 1024:
                message = "이메일 인증 코드가 맞지 않습니다.";
                break;
            case 1025:
                message = "올바르지 않은 가격입니다.";
                break;
            case 1026:
            case 1027:
                message = "결제할 수 없습니다.";
                break;
            case 1028:
                message = "가능한 클리닝팀이 없습니다.";
                break;
            case 1029:
                message = "곧 시작하는 예약의 요청사항은 변경할 수 없습니다.";
                break;
            case 1030:
                message = "주소를 찾을 수 없습니다.";
                break;
            case 1031:
                message = "해당 클리너는 4시간 미만 청소를 제공 하지 않습니다.";
                break;
            case 1032:
                message = "선택할 수 없는 시간대입니다.";
                break;
        }
        return message;
    }

    /**
     * The code falls back to 1100 in three cases: the body is not valid JSON (the exception is
     * swallowed), it has no "code" key, or the value is not an int (optInt's fallback). For
     * example, {"code":1013} yields the three-hour booking message. The text "oops" yields code
     * 1100, which matches no case, so the result is empty.
     */
    public static String messageFromJson(String json) {
        int code = 1100;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code")) {
                code = jsonObject.optInt("code", 1100);
            }
        } catch (JSONException ignored) {
        }
        return messageForCode(code);
    }

    /**
     * Stores the code together with its looked-up message, so getCode and getMessage agree.
     */
    public ApiException(int i) {
        super(i, messageForCode(i));
    }

    /**
     * Keeps only the cause; no code lookup takes place on this path.
     */
    public ApiException(Throwable th) {
        super(th);
    }
}
