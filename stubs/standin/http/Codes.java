package standin.http;

/**
 * Stand-in server (not the vendor's): the non-zero codes of its refusals.
 */
final class Codes {

    static final int BAD_REQUEST = 400;
    static final int NOT_LOGGED_IN = 401;
    static final int NOT_FOUND = 404;
    static final int WRONG_CODE = 1001;
    static final int PHONE_TAKEN = 1002;
    static final int UNKNOWN_PHONE = 1003;
    static final int WRONG_PASSWORD = 1004;
    static final int UNKNOWN_USER = 1005;
    static final int NOT_FRIEND = 1006;
    static final int UNKNOWN_DEVICE = 1101;
    static final int WRONG_DEVICE_CODE = 1102;
    static final int NOT_OWNER = 1103;
    static final int DEVICE_PHONE_TAKEN = 1104;
    /** add-love: the device is bound to another user; resend with type "update" to take it over */
    static final int BOUND_ELSEWHERE = -198;
    static final int UNKNOWN_ROOM = 1201;
    static final int NOT_MEMBER = 1202;
    static final int NOT_ROOM_OWNER = 1203;

    private Codes() {
    }
}
