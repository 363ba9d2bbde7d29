package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.VByteArray;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;

/**
 * SessionUtils
 * 
 * Static helper methods used in session management.
 * 
 */
public class SessionUtils {

    private static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

    /**
     * Private constructor since there will be no instantiation of this class
     */
    private SessionUtils() {
    }

    /**
     * Check for basic errors in input parameters passed to signon.
     * <p>
     * Return a non-zero result code if an error is found in the argument.
     * 
     * @param admin Admin name
     * @param password Password
     * @param server Server
     * @return rc Non-zero return code indicates invalid parameter to signon
     */
    public static int checkInputParams(String admin, String password,
            String server) {
        String method = "checkInputParams";
        int rc = 0;

        // Check admin id
        rc = checkStringParam(admin);
        // Checked in the order admin, server, password. Only the first failure is logged and
        // returned, so later parameters go unchecked.
        if (rc != 0) {
            logger.logFFDC(SessionUtils.class, method,
                    "Admin parameter bad");
        }
        // Check server
        else if ((rc = checkStringParam(server)) != 0) {
            logger.logFFDC(SessionUtils.class, method,
                    "Bad parameters passed in");
        }
        // Check password
        else if ((rc = checkPwdParam(password)) != 0) {
            logger.logFFDC(SessionUtils.class, method,
                    "password not valid");
        }
        return rc;
    }

    /**
     * Check basic parameter errors. Check the parameter is non-null and
     * non-empty.
     * 
     * @param param
     *            The byte array that is being checked for it to be non-null and
     *            non-empty
     * @return 0 if param is not null and not empty.
     * @return 202 if param is null or empty
     */
    public static int checkBufferParam(byte[] param) {
        return (param == null || param.length <= 0) ? 202 : 0;
    }

    /**
     * Check basic parameter errors. Check the parameter is non-null and
     * non-empty.
     * 
     * @param param
     *            The string that is being checked for it to be non-null and
     *            non-empty
     * @return 0 if param is not null and not empty.
     * @return 202 if param is null or empty
     */
    public static int checkStringParam(String param) {
        int rc = 0;
        // - non-empty
        if (param == null || param.length() <= 0) {
            rc = 202;
        }
        return rc;
    }

    /**
     * Check password
     * 
     * @param paramPwd
     *            The password that is being checked
     * @return 0 if param is not null, not empty and at most 64 characters.
     * @return 202 if param is null or empty
     * @return 215 if param is longer than 64 characters
     */
    public static int checkPwdParam(String paramPwd) {
        if (paramPwd == null || paramPwd.length() <= 0) {
            return 202;
        }
        // Length counts UTF-16 chars: 64 passes and 65 returns 215.
        if (paramPwd.length() > 64) {
            return 215;
        }
        return 0;
    }

    /**
     * Generate the language field. The language field is used in the SignOn
     * Command.
     * 
     * @return The language field
     */
    public static byte[] createLangField(boolean useJsonFormat) {
        // 16 bytes. Bytes 11-15 stay zero, and only byte 10 depends on the format flag.
        byte[] lang = new byte[16];

        lang[0] = 0x18;
        lang[1] = 0x03;
        lang[2] = 0x01;
        lang[3] = 0x01;
        lang[4] = 0x03;
        lang[5] = 0x03;
        lang[6] = 0x2c;
        lang[7] = 0x2e;
        // lang[10]: text format = 1, json format = 2.
        lang[8] = 0x01;
        lang[9] = 0x01;
        lang[10]= useJsonFormat ? (byte)0x02 : 0x01;

        return lang;
    }

    /**
     * Compares two keys. Compare byte by byte until all bytes are compared or
     * a differing byte is found.
     * 
     * @param first
     *            First byte array of length 'length' to compare
     * @param second
     *            Second byte array of length 'length' to compare
     * @param length
     *            Length of bytes to compare.
     * 
     * @return true if the keys are the same for length number of bytes, or false
     *         if not the same.
     */
    public static boolean compareKeys(byte[] first, byte[] second, int length) {
        String method = "compareKeys";
        boolean compares = true;

        logger.entry(SessionUtils.class, method, "length: " + length);
        // Both arrays must have at least length bytes, else ArrayIndexOutOfBoundsException is
        // thrown. A length of 0 or less compares as equal. The loop stops at the first differing
        // byte.
        for (int i = 0; i < length && compares; i++) {
            if (first[i] != second[i]) {
                compares = false;
            }
        }
        logger.exit(SessionUtils.class, method, "compares: " + compares);
        return compares;
    }

    /**
     * Initialize the DsmSessionInfo object with info from the signon acknowledge
     * verb.
     * <p>
     * Sign on succeeded so copy information from the ack verb to the modifiable
     * session info structure.
     * 
     * @param signOnAckVerb
     * 
     * @return DsmSessionInfo The detail info related to this particular session
     *         and the result from signOn.
     * 
     * @return null on error
     */
    public static DsmSessionInfo initDsmSessionInfo(
            VerbSignOnResp signOnAckVerb, int serverCharSet) {
        String method = "initDsmSessionInfo";
        DsmSessionInfo i = null;

        try {
            short resultCode = signOnAckVerb.getResultCode();
            logger.text(SessionUtils.class, method, "resultCode: " + resultCode);

            // Built even when sign-on failed, holding only the result code then. Callers must
            // check the code as well as null.
            i = new DsmSessionInfo(resultCode);
            if (resultCode == 0) {
                // Convert platform vname to client charset if not in client char set.
                byte[] platform = signOnAckVerb.getPlatform();
                // Conversion is skipped only when the server already uses set 21.
                if (serverCharSet != 21) {
                    DCommUtils.cvtCharSet((short) 22, (short) 21, platform);
                }

                // Decoded with the platform default charset.
                i.setPlatform(new String(platform));
                i.setRegMethod(signOnAckVerb.getRegMethod());
                i.setCompression(signOnAckVerb.getCompression());
                i.setEncryption(signOnAckVerb.getEncryption());
                i.setArchDel(signOnAckVerb.getArchDel());
                i.setBackDel(signOnAckVerb.getBackDel());
                i.setDisasterBackDel(signOnAckVerb.getDisasterBackDel());
                i.setAuthentication(signOnAckVerb.getAuthentication());
                i.setTxnGroupLimit(signOnAckVerb.getTxnGroupLimit());
            }
        } catch (NullPointerException e) {
            logger.logFFDC(SessionUtils.class, method,
                    "Verb element list corrupted");
            i = null;
        }
        return i;
    }

    /**
     * Save info from the time query response verb in the ServerInfo object
     * 
     * @param verb
     *            The time query response verb from which the information is
     *            obtained
     * @param serverInfo
     *            The info object in which we will instert the server info from
     *            the verb
     */
    public static void saveServerTimeInfo(VerbTimeQryResp verb, ServerInfo serverInfo) {
        String method = "saveServerTimeInfo";
        try {
            serverInfo.setServDateTime(verb.getServerDateTime());
            serverInfo.setServGmtDateTime(verb.getServerGmtDateTime());
        } catch (NullPointerException e) {
            logger.logFFDC(SessionUtils.class, method, "verb element list corrupted");
        }
    }

    /**
     * Get the authMsg2 from the authentication request verb.
     * <p>
     * 
     * @param authReqVerb
     *            The authentication request verb.
     * @return authMsg2 Authentication message 2 which contains the authentication
     *         information to pass to the server for a server authentication of
     *         the requester.
     * @return null on error
     */
    public static byte[] extractAuthMsg2(VerbSignOnAuth authReqVerb) {
        String method = "extractAuthMsg2";
        byte[] authMsg2 = null;

        // rc is only logged on exit, so callers see any failure solely as a null return.
        int rc = 0;

        // Wrap the data of the auth request verb
        VByteArray byteArray = new VByteArray(authReqVerb.getVerb(false));
        if (byteArray == null) {
            logger.logFFDC(SessionUtils.class, method, "Verb data corrupted");
            rc = 206;
        } else {
            byte[] receivedMsg = byteArray.getBytes();
            // A null or empty serialized verb counts as corrupted data (206).
            rc = checkBufferParam(receivedMsg);
            if (rc != 0) {
                logger.logFFDC(SessionUtils.class, method,
                        "Verb data corrupted");
                rc = 206;
            } else {
                // Populate authMsg2 from the authentication request verb
                authMsg2 = authReqVerb.getAuthMsg();
                if (authMsg2 == null) {
                    rc = 206;
                }
            }
        }

        logger.exit(SessionUtils.class, method, "rc: " + rc);
        return authMsg2;
    }

    /**
     * Initialize the known server information.
     * <p>
     * Add the protocol version number.
     * 
     * @param identifyResp
     *            The identify response verb from the server.
     * @return info The static server information.
     * @return null on error
     */
    public static ServerInfo initServerInfo(VerbIdentifyResp identifyResp) {
        String method = "initServerInfo";
        ServerInfo info = new ServerInfo();
        try {

            info.setProtocolVer(identifyResp.getVersion());

            // Save the server side character set
            int serverCharSet = identifyResp.getServerCharSet();
            info.setCharSet(serverCharSet);

            // Save the server side date and time
            info.setServDateTime(identifyResp.getServerDateTime());

            // Save server name, get converted to client char set if char set not client char set
            byte[] name = identifyResp.getServerName();
            byte[] platform = identifyResp.getPlatform();
            // Name and platform are both converted from set 22 to 21 unless the server already
            // uses 21.
            if (serverCharSet != 21) {
                DCommUtils.cvtCharSet((short) 22, (short) 21, name);
                DCommUtils.cvtCharSet((short) 22, (short) 21, platform);
            }

            // Decoded with the platform default charset.
            info.setServName(new String(name));
            info.setServPlatform(new String(platform));
            info.setServVersion(identifyResp.getServerVersion());
            info.setServRelease(identifyResp.getServerRelease());
            info.setServLevel(identifyResp.getServerLevel());
            info.setServSubLevel(identifyResp.getServerSubLevel());

            // Save a copy of the function bit map
            FunctionBitMap map = new FunctionBitMap(identifyResp.getServerFuncMap());
            info.setFuncMap(map);

            // Save the authentication type for this server installation
            // this is currently returned by a method of the AuthenticationHandler
            // object.
            int authType = AuthenticationHandler.getServAuthType(info);
            info.setServAuthType(authType);

        } catch (NullPointerException e) {
            logger.logFFDC(SessionUtils.class, method,
                    "verb element list corrupted");
            info = null;
        }
        logger.exit(SessionUtils.class, method, "ServerInfo: " + info);
        return info;
    }
}
