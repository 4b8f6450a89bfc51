/*
 * Maps the integer codes reported by the native layer to named errors. Each constant stores its
 * code, a static map built from values() indexes them, and fromCode turns a raw int back into a
 * constant. SoundMachineClient's handlers switch on the connection and HTTP constants.
 */
package com.solrovia.playfi.sdk.soundmachine;

import java.util.HashMap;
import java.util.Map;

public enum SoundMachineErrorCode {

        PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR(-1),
        PLAYFI_SOUND_MACHINE_DEVICE_IN_USE(-99),
        PLAYFI_SOUND_MACHINE_CLASS_NOT_FOUND(-98),
        PLAYFI_SOUND_MACHINE_INVALID_PARAMS(-97),
        PLAYFI_SOUND_MACHINE_ERROR(-96),
        PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED(-95),
        PLAYFI_SOUND_MACHINE_SUCCESS(0),
        LIBCURLE_COULDNT_RESOLVE_HOST(6),
        LIBCURLE_OPERATION_TIMEDOUT (28),
        LIBCURLE_SSL_CONNECT_ERROR (35),
        PLAYFI_SOUND_MACHINE_BAD_REQUEST(400),
        PLAYFI_SOUND_MACHINE_INVALID_AUTH(401),
        PLAYFI_SOUND_MACHINE_REQ_ERROR_FORBIDDEN(403),
        PLAYFI_SOUND_MACHINE_INVALID_ACTIONS(404),
        PLAYFI_SOUND_MACHINE_REQ_METHOD_NOT_ALLOWED(405),
        PLAYFI_SOUND_MACHINE_REQ_ERROR_SERVER_ERR(500),
        PLAYFI_SOUND_MACHINE_REQ_ERROR_INTERNAL_SERVER_ERR(501),
        PLAYFI_LIBCURLE_CONNECTION_FAILED(7),
        PLAYFI_LIB_CURL_SEND_ERROR(55),
        PLAYFI_LIB_CURL_RECV_ERROR(56),
        PLAYFI_SSL_PEER_UNVERIFIED(60);

        private int value;

        /**
         * Java runs the static block after all constants are constructed, so getCode is valid
         * there. Every code is distinct, so no entry overwrites another.
         */
        private static final Map<Integer, SoundMachineErrorCode> CODE_MAP = new HashMap<>();

        static {
            SoundMachineErrorCode[] codes = values();

            for (SoundMachineErrorCode code : codes) {
                CODE_MAP.put(code.getCode(), code);
            }

        }

        SoundMachineErrorCode(int value)
    {
        this.value = value;
    }

        /**
         * Prints each lookup to standard output. An unmapped value such as 999 is reported to the
         * singleton's listener when one is set, and PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR (-1) is
         * returned. A mapped value such as 401 returns its constant.
         */
        public static SoundMachineErrorCode fromCode(int value) {

            System.out.println("SoundMachine : Num is : " + value);
            SoundMachineErrorCode code = CODE_MAP.get(value);
            if (code == null) {
                // Report the unknown code
                if(null  != PlayFiSoundMachineSingleton.getInstance().getListener()) {
                    PlayFiSoundMachineSingleton.getInstance().getListener().onResult("SoundMachine :Unknown enum value : " + value + " returning " + SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR);
                }
                return SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR;

            } else {
                return code;
            }
        }

        int getCode()
        {
            return value;
        }

}
