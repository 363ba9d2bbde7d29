package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.encryption.CipherConsts;
import com.syrerio.dsm.adminapi.session.verbs.FunctionBitMap;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResult;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResultEx;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentify;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOff;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOn;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnSimpleAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQry;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * This class is the base class for handling the API session and it is extended by other session handler classes.
 * 
 */
public abstract class BaseSessionHandler implements RC, SessConst, VerbConst, CipherConsts, GlobalConst
{

    /**
     * Enum for port type.
     * 
     * <li>TCP for non-SSL port</li> <li>SSL for SSL port</li>
     * 
     */
    public static enum PORT_TYPE
    {
        /**
         * TCP connects on the plain port and SSL on the SSL port; the value is passed straight to
         * the Session constructor.
         */
        TCP, SSL
    }

    protected static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

    // SessionAuthType
    public static final int AUTH_SUCCESS = 1;
    /**
     * These are result codes from the authentication result verbs. Any code not handled in
     * doAuthentication or doSimpleAuthentication, such as 2, maps to rc 214.
     */
    public static final int AUTH_PASSWORD_EXPIRED = 3;
    public static final int AUTH_ID_LOCKED = 4;
    public static final int AUTH_LOCKED_LDAP = 5;
    public static final int AUTH_PW_EXP_WARN = 6;
    public static final int AUTH_EXPIRED_LDAP = 7;

    // Authentication option
    public static final int AUTH_OFF = 0;
    /**
     * The authentication option comes from the sign-on response. AUTH_ON runs the client/server
     * handshake, AUTH_SIMPLE sends the password in a single verb, and AUTH_OFF skips the handshake
     * but still reads the result verb.
     */
    public static final int AUTH_ON = 1;
    public static final int AUTH_SIMPLE = 2;

    protected Session _session;
    protected ServerInfo _serverInfo;
    protected boolean _isSignedOn;
    protected AuthenticationHandler _authHandler;
    protected DsmSessionInfo _dsmSessInfo;
    protected int _authOption;
    protected String _platform;
    protected boolean _trusted;
    protected int _serverCharSet;
    protected boolean _jsonFormat;
    protected int _extendedTimeout;
    protected boolean _useAlways;
    protected String _trustStoreName;

    /**
     * Base class constructor.
     * 
     * @param extendedTimeout
     * @param useAlways
     */
    public BaseSessionHandler(int extendedTimeout, boolean useAlways)
    {

        // Initialize fields
        _extendedTimeout = extendedTimeout;
        // _serverCharSet stays 21 until identifyServer replaces it with the server's code page, so
        // an AuthenticationHandler created before identify would get 21.
        _useAlways = useAlways;
        _session = null;
        _serverInfo = new ServerInfo();
        _dsmSessInfo = new DsmSessionInfo((short) 0);
        _authHandler = null;
        _isSignedOn = false;
        _authOption = AUTH_OFF;
        _jsonFormat = false;
        _trusted = false;
        _platform = "DSMAPI";
        _serverCharSet = 21;
        _trustStoreName = null;

    }

    /**
     * Returns the trust store name
     * 
     * @return
     */
    public String getTrustStoreName()
    {
        return _trustStoreName;
    }

    /**
     * Sets the trust store name
     * 
     * @param tsName
     */
    public void setTrustStoreName(String tsName)
    {
        _trustStoreName = tsName;
    }

    /**
     * Return the server information
     * 
     * @return
     */
    public ServerInfo getServerInfo()
    {
        return _serverInfo;
    }

    /**
     * Return the session information
     * 
     * @return
     */
    public DsmSessionInfo getDsmSessionInfo()
    {
        return _dsmSessInfo;
    }

    /**
     * Sets trust flag.
     * 
     * @param trusted
     *            TRUE(set), FALSE(clear)
     * 
     */
    public void setTrusted(boolean trusted)
    {
        _trusted = trusted;
    }

    /**
     * Is trusted.
     * 
     * @return trusted - TRUE(yes), FALSE(no)
     * 
     */
    public boolean isTrusted()
    {

        return _trusted;

    }

    /**
     * Get time on server
     * 
     * @return return code
     */
    public int performTimeQuery()
    {

        // Send time query verb
        int rc = sendVerb(new VerbTimeQry());

        // The response must be verb 183; any other verb is turned into error 205 by receiveVerb.
        if (rc == 0)
        {
            // Receive response verb
            Verb verb = receiveVerb(183);
            if (verb == null)
                rc = getLastError();
            else
                // Save server time info
                SessionUtils.saveServerTimeInfo((VerbTimeQryResp) verb, _serverInfo);
        }

        // If logon has already been done, it should be undone
        if (rc != 0)
            logoff();

        return rc;

    }

    /**
     * Ping the server
     * 
     * @return return code
     */
    public int pingServer()
    {
        // Send Ping Verb to Server
        int rc = sendVerb(new VerbPing());
        if (rc == 0)
        {
            // Receive Pong Verb from Server
            Verb verb = receiveVerb(24);

            // return code verb
            if (verb == null)
                rc = getLastError();
        }
        return rc;
    }

    /**
     * Close the current session from the client to the server.
     * 
     */
    public void closeConnection()
    {
        // If logon has already been done, it should be undone
        logoff();

        // Close the connection between client and server
        if (_session != null)
            _session.closeConnection();

        // Initial other variables
        _session = null;
        // After close, getServerInfo and getDsmSessionInfo return null until
        // establishServerSession runs identify and sign-on again.
        _serverInfo = null;
        _dsmSessInfo = null;
        _authHandler = null;
        _isSignedOn = false;
        _authOption = AUTH_OFF;
    }

    /**
     * Sends a verb to the server over the current session.
     * 
     * @param verb
     *            Verb
     * @return return code
     */
    protected int sendVerb(Verb verb)
    {

        String method = "sendVerb";
        // With no session nothing is sent and the caller gets 211.
        int rc = 211;
        logger.entry(this, method, "verb: " + verb.getVerbCode());

        // Check the session
        if (_session == null)
            logger.text(this, method, "Invalid session");
        else
        {
            // Send the verb to the server
            rc = _session.sendVerb(verb);

            // Trace sending information
            if (rc != 0)
                logger.text(this, method, "Send Failed: " + ApiUtils.getVerbType(verb));
        }

        logger.exit(this, method, "rc: " + rc);
        return rc;

    }

    /**
     * Logs off the session established with DSM Server.
     * <p>
     * If the sign-on of the session has been performed, issue the sign-off verb to the server.
     * <p>
     * Do nothing if the sign-on has not been performed yet.
     * 
     */
    protected void logoff()
    {

        String method = "logoff";
        int rc = 0;

        // If it is signed on, send the sign-off verb after the sign-on done
        if ((_session != null) && _isSignedOn)
        {
            // The sign-off rc is only logged; logoff gives the caller no result.
            rc = sendVerb(new VerbSignOff());

        } else
            logger.text(this, method, "Already logged off");

        logger.exit(this, method, "rc: " + rc);

    }

    /**
     * Get most recent error.
     * 
     * @return return code - most recent error
     */
    protected int getLastError()
    {
        String method = "getLastError";
        int rc = 0;

        if (_session == null)
        {
            logger.text(this, method, "Invalid session");
            rc = 211;
        } else
            rc = _session.getLastError();

        logger.exit(this, method, "rc: " + rc);
        return rc;
    }

    /**
     * This method receives the verb from the server.
     * 
     * @param expectedVerb
     *            expected verb type
     * @return verb
     */
    protected Verb receiveVerb(int expectedVerb)
    {

        String method = "receiveVerb";
        Verb verb = null;

        logger.entry(this, method, "expectedVerb: " + expectedVerb);

        // Check the session
        if (_session == null)
            logger.text(this, method, "Invalid session");
        else
        {
            verb = _session.receiveVerb();
            if (verb == null)
                logger.text(this, method, "NO verb received");
            else
            {
                if (verb.getVerbCode() != expectedVerb)
                {
                    // A verb with the wrong code is recorded as error 205 and dropped, so callers
                    // that get null and call getLastError see 205.
                    _session.setLastError(205);
                    logger.text(this, method, "Wrong verb: " + verb.getVerbCode());
                    verb = null;
                }
            }
        }

        // getLastError returns 211 when there is no session and logs its own exit line.
        logger.exit(this, method, "rc: " + getLastError());
        return verb;

    }

    /**
     * Sign on this session with the user ID.
     * 
     * @param adminID
     *            administrator ID
     * @param sessionType
     *            session type
     * @return return code
     */
    protected int signOnSession(String adminID, short sessionType)
    {

        String method = "signOnSession";

        // Init signOn verb bit map
        FunctionBitMap funcMap = new FunctionBitMap();

        byte[] admin = null;
        byte[] platform = null;

        byte anyMatch[] =
        { '*' };
        byte exactMatch[] =
        { '?' };
        int rc = 0;

        // Prepare the admin ID (ASCII), platform (ASCII)
        try
        {
            // The English locale keeps the uppercasing the same under any default locale; for
            // example, a Turkish locale would map 'i' to a dotted capital.
            admin = adminID.toUpperCase(Locale.ENGLISH).getBytes("ASCII");
            platform = _platform.getBytes("ASCII");

            // Convert the characters to Server character set
            if (_serverInfo.getCharSet() != 21)
            {
                DCommUtils.cvtCharSet((short) 21, (short) 22, admin);
                DCommUtils.cvtCharSet((short) 21, (short) 22, platform);
                DCommUtils.cvtCharSet((short) 21, (short) 22, anyMatch);
                DCommUtils.cvtCharSet((short) 21, (short) 22, exactMatch);
            }
        } catch (UnsupportedEncodingException uee)
        {
            logger.logFFDC(this, method, "Convert of platform to ASCII failed");
            logger.exception(this, method, uee);
            rc = 201;
        }// end try..catch

        if (rc == 0)
        {

            // Order matters. The express bit 36 is tested first and overrides the AES tables, and
            // within AES, bit 53 takes precedence over bit 51.
            if (_serverInfo.testBit((short) 36))
            {
                logger.text(this, method, "Express server. Trust is " + _trusted);

                // Express capability table
                funcMap.setMapWithTable(_trusted ? SessConst.expressTrustedCapabilityTable : SessConst.expressCapabilityTable);
            } else
            {

                if (_serverInfo.useAES())
                {
                    if (_serverInfo.testBit((short) 53))
                    {
                        logger.text(this, method, "7.1 Enterprise server with new Push function");
                        funcMap.setMapWithTable(SessConst.clientCapabilityTable71);
                    } else if (_serverInfo.testBit((short) 51))
                    {
                        logger.text(this, method, "6.3.3+ Enterprise server with Complex Password");
                        funcMap.setMapWithTable(SessConst.cpCapabilityTable);
                    } else
                    {

                        logger.text(this, method, "6.3+ Enterprise server with AES");

                        // Enterprise capability table for server 6.3 and higher
                        funcMap.setMapWithTable(SessConst.aesCapabilityTable);
                    }
                } else
                {
                    logger.text(this, method, "Enterprise server");

                    // Enterprise capability table
                    funcMap.setMapWithTable(SessConst.clientCapabilityTable);
                }
            }

            VerbSignOn signOn = new VerbSignOn(admin, platform, // Application name
                    sessionType, SessionUtils.createLangField(_jsonFormat), funcMap.getBytes(), anyMatch[0], exactMatch[0]);

            // Indicate that this session is not signed on yet
            _isSignedOn = false;

            // Send the verb to the server
            rc = sendVerb(signOn);
            if (rc == 0)
            {
                // Receive the response verb
                Verb verb = receiveVerb(28);
                if (verb == null)
                    rc = getLastError();
                else
                {
                    // Keep the session information received from the
                    // server
                    _dsmSessInfo = SessionUtils.initDsmSessionInfo((VerbSignOnResp) verb, _serverCharSet);

                    if (_dsmSessInfo == null)
                        rc = 206;
                    else
                    {
                        int resultCode = _dsmSessInfo.getResultCode();
                        if (resultCode != 0)
                        {
                            // sign-on rejected
                            logger.text(this, method, "Sign-on rejected");
                            // A rejected sign-on is shifted into the range starting at 351; for
                            // example, result code 2 gives rc 352.
                            rc = resultCode + 350;
                        } else
                        {

                            // Set the authentication option value
                            _authOption = _dsmSessInfo.getAuthentication();
                            // Signed-on state and the authentication option are set only when the
                            // server accepts with result code 0.
                            _isSignedOn = true;
                        }
                    }
                }
            }
        }

        logger.exit(this, method, "rc: " + rc);
        return rc;

    }

    /**
     * Gets the password ready for authentication
     * 
     * @param password
     * @return password buffer
     */
    protected byte[] preparePwd(String password)
    {

        String method = "preparePwd";
        byte[] pwdBuffer;

        // This path needs _authHandler to be created already; it is built only in doAuthentication
        // when the option is AUTH_ON. The password is uppercased and encoded with the platform
        // default charset.
        if (_authOption != AUTH_SIMPLE)
        {

            logger.text(this, method, "Prepare the password for TSM server authen.");

            // Convert password to upper case
            String pwd = password.toUpperCase(Locale.ENGLISH);

            // Prepare the password buffer
            pwdBuffer = pwd.getBytes();

            // Convert the password buffer to the server character set
            if (_serverInfo.getCharSet() != 21)
                DCommUtils.cvtCharSet((short) 21, (short) 22, pwdBuffer);

            // Encrypt the password buffer and return it
            pwdBuffer = _authHandler.encryptData(pwdBuffer);
        } else
        {
            logger.text(this, method, "Prepare the password for LDAP authen.");

            // Simple authentication - no client/server handshake
            pwdBuffer = password.getBytes();
        }

        // A null buffer is returned to the caller as it is; only a log line marks it.
        if (pwdBuffer == null)
        {

            logger.text(this, method, "Encrypt password failed");
        }

        logger.exit(this, method, "pwdBuffer: " + pwdBuffer);
        return pwdBuffer;

    }

    /**
     * Performs a DSM server session authentication using the client/server handshake.
     * 
     * @param password
     *            password or passphrase used to authenticate with the server
     * @return return code
     */
    protected int authenticateSession(String password)
    {

        String method = "authenticateSession";
        Verb verb = null;
        // The initial 201 is returned when the first authentication message cannot be built.
        int rc = 201;
        // The key size is read before the handshake and is used at the end to compare the two
        // validation tokens.
        int keySize = _authHandler.getKeySize();

        logger.entry(this, method, "keySize: " + keySize);

        // Encrypt the password
        byte[] authMsg = _authHandler.encryptAuthMsg(password);
        if (authMsg == null)
            logger.text(this, method, "Can't encrypt authorization message");
        else
        {
            logger.text(this, method, "authMsg: " + ApiUtils.formatData(authMsg));

            // Send the encrypted password to server
            rc = sendVerb(new VerbSignOnAuth(authMsg));
            // Handshake order: send authMsg, receive verb 22 carrying message 2, process it into
            // yToken, send yToken, then compare the local and server tokens. Either a processing
            // failure or a token mismatch gives 214.
            if (rc == 0)
            {
                // Receive a verb from the server, containing the
                // authentication message (2)
                verb = receiveVerb(22);
                if (verb == null)
                    rc = getLastError();
            }

            // verb contains the authentication string from the server
            if (rc == 0)
            {

                // Extract authentication message 2
                byte[] authMsg2 = SessionUtils.extractAuthMsg2((VerbSignOnAuth) verb);
                if (authMsg2 == null)
                {
                    logger.text(this, method, "Can't extract authorization message 2");
                    rc = 206;
                } else
                {
                    // Process the authentication message
                    byte[] yToken = _authHandler.processAuthMsg2(authMsg2);
                    if (yToken == null)
                    {

                        logger.logFFDC(this, method, "Auth message 2 processing failed");
                        rc = 214;
                    } else
                    {
                        logger.text(this, method, "yToken: " + ApiUtils.formatData(yToken));

                        // Send the processed authentication message to the
                        // server
                        rc = sendVerb(new VerbSignOnAuth(yToken));
                        if (rc == 0)
                        {

                            // Compare Local Token 1 with Server Token 2
                            if (!SessionUtils.compareKeys(_authHandler.getValToken(), _authHandler.getValToken2(), keySize))
                                rc = 214;
                        } else
                            logger.text(this, method, "sendRC: " + rc);
                    }// end if yToken null
                }// end if authmsg2 null
            }
        }

        logger.exit(this, method, "rc: " + rc);
        return rc;

    }

    /**
     * Identifies server.
     * <p>
     * Sends an identify verb and stores the identify response fields in the server information. This way functions needing the identify information can get it from there.
     * 
     * @return return code
     */
    protected int identifyServer()
    {

        String method = "identifyServer";

        // Send identify
        int rc = sendVerb(new VerbIdentify());

        // Receive verb
        if (rc == 0)
        {
            Verb verb = receiveVerb(30);
            if (verb == null)
            {
                rc = getLastError();
                // A failed identify response also signs off. Before sign-on this sends nothing.
                logoff();
            } else
            {
                // The ServerInfo created in the constructor is replaced here. If initialization
                // returns null, _serverInfo becomes null, _serverCharSet keeps its old value, and
                // rc is 206.
                _serverInfo = SessionUtils.initServerInfo((VerbIdentifyResp) verb);

                // Check whether is has receive the information
                // successfully?
                if (_serverInfo == null)
                    rc = 206;
                else
                    // Save Server Code Page
                    _serverCharSet = _serverInfo.getCharSet();
            }
        }

        logger.exit(this, method, "rc: " + rc);
        return rc;

    }

    /**
     * Connects a client session to the DSM server and signs on.
     * 
     * @param admin
     *            DSM administrator ID
     * @param password
     *            DSM admin password or passphrase
     * @param server
     *            name or IP address of the DSM server
     * @param port
     *            server port
     * @param portType
     *            SSL or TCP
     * @param sessionType
     *            session type
     * @return return code
     */
    protected int establishServerSession(String admin, String password, String server, int port, PORT_TYPE portType, short sessionType, boolean useTLS12Only)
    {

        String method = "establishServerSession";
        int rc = 0;

        // Create a session to the server
        _session = new Session(server, port, portType, _trustStoreName, _extendedTimeout, useTLS12Only);
        if (_session == null)
            rc = 318;
        else
            // Get the RC from the session object
            rc = _session.getLastError();

        if (rc == 0)
        {
            // Get information and compatibility info from server
            rc = identifyServer();
            if (rc == 0)
            {
                // Ensure the server has XML support
                if (!_serverInfo.testBit((short) 32))
                {
                    logger.text(this, method, "NO XML support");
                    rc = 216;
                }

                // Reject servers older than version 5 release 3
                if (_serverInfo.getServVersion() < 5 || (_serverInfo.getServVersion() == 5 && _serverInfo.getServRelease() < 3))
                    rc = 216;
            }

        }

        // Sign-on session
        if (rc == 0)
        {
            rc = signOnSession(admin, sessionType);
        }

        // Authentication handling (Log on)
        if (rc == 0)
        {
            // Check password to see if its provided
            if (password != null && password.length() > 0)
            {
                // The choice follows the option the server returned in the sign-on response.
                if (_authOption != AUTH_SIMPLE)
                    rc = doAuthentication(password);
                else
                    rc = doSimpleAuthentication(password);
            } else
                rc = 202;
        }

        logger.exit(this, method, "rc: " + rc);
        return rc;
    }

    private int doAuthentication(String password)
    {

        // Authenticate using the password.
        String method = "doAuthentication";
        int rc = 0;

        // The handshake runs only for AUTH_ON. With AUTH_OFF, rc stays 0 and the code goes
        // straight to reading result verb 17.
        if (_authOption == AUTH_ON)
        {
            logger.text(this, method, "_serverCharSet: " + _serverCharSet);

            // Create Authentication Handler
            _authHandler = new AuthenticationHandler(_serverCharSet, _serverInfo.getServAuthType());
            if (_authHandler == null)
            {
                logger.text(this, method, "Create auth handler falied");
                rc = 201;
            } else
                // Perform the client/server handshake
                rc = authenticateSession(password);
        }

        if (rc == 0)
        {
            // Get the authentication verb
            Verb verb = receiveVerb(17);
            if (verb == null)
                rc = getLastError();
            else
            {
                try
                {
                    // Check the authentication result
                    // if it isn't success
                    int resultCode = ((VerbAuthResult) verb).getResultCode();
                    // Result 4 (ID locked) gives 362, result 3 (password expired) gives 353, and
                    // any other non-success code gives 214.
                    if (resultCode != AUTH_SUCCESS)
                    {
                        logger.text(this, method, "session authentication failed");

                        if (resultCode == AUTH_ID_LOCKED)
                            rc = 362;
                        else if (resultCode == AUTH_PASSWORD_EXPIRED)
                            rc = 353;
                        else
                            rc = 214;
                    }

                } catch (NullPointerException e)
                {
                    // Catch a null pointer exception if the verb contains an
                    // invalid element list
                    logger.text(this, method, "Invalid element list in verb");
                    rc = 206;
                }
            }
        }

        logger.exit(this, method, "rc:" + rc);
        return rc;

    }

    private int doSimpleAuthentication(String password)
    {

        // Authenticate using the password.
        String method = "doSimpleAuthentication";
        int rc = 0;

        // Prepare the password buffer - ASCII
        byte[] pwd = null;

        try
        {

            // Unlike preparePwd, the password is not uppercased or encrypted; it is sent as ASCII
            // bytes in one verb.
            pwd = password.getBytes("ASCII");

            // Send Signon with authentication verb
            VerbSignOnSimpleAuth signOnSimpleAuth = new VerbSignOnSimpleAuth(pwd);

            rc = sendVerb(signOnSimpleAuth);

            if (rc == 0)
            {
                // Get the Authentication Result Extended verb
                Verb verb = receiveVerb(59);
                if (verb == null)
                    rc = getLastError();
                else
                {
                    try
                    {
                        // Check the authentication result if it isn't
                        // success
                        VerbAuthResultEx resultVerb = (VerbAuthResultEx) verb;

                        int resultCode = resultVerb.getResultCode();
                        // Simple authentication maps more codes than doAuthentication: 7 gives
                        // 218, 6 gives 219, and 5 gives 220. Results 4 and 3 map as in
                        // doAuthentication, and any other code gives 214.
                        if (resultCode != AUTH_SUCCESS)
                        {
                            logger.text(this, method, "session authentication failed");

                            if (resultCode == AUTH_ID_LOCKED)
                                rc = 362;
                            else if (resultCode == AUTH_PASSWORD_EXPIRED)
                                rc = 353;
                            else if (resultCode == AUTH_EXPIRED_LDAP)
                                rc = 218;
                            else if (resultCode == AUTH_PW_EXP_WARN)
                            {
                                int days = resultVerb.getDaysTillExpForAdmin();

                                // Add the value into Server Information (i.e.
                                // ServerInfo class). Application can call
                                // ServerInfo.getDaysTillPassExp() method to
                                // get the value
                                _serverInfo.setDaysTillPassExp(days);

                                logger.text(this, method, "daysLeftUntilPasswordExpire: " + days);
                                // A password-expiry warning still returns the non-zero 219, so
                                // callers must treat 219 separately if the session is to be used.
                                rc = 219;
                            } else if (resultCode == AUTH_LOCKED_LDAP)
                                rc = 220;
                            else
                                rc = 214;
                        }

                    } catch (NullPointerException e)
                    {

                        // Catch a null pointer exception if the verb contains
                        // an invalid element list
                        logger.text(this, method, "Invalid element list in verb");
                        rc = 206;
                    }
                }

            }

        } catch (UnsupportedEncodingException uee)
        {
            logger.logFFDC(this, method, "failed to convert the password");
            logger.exception(this, method, uee);
        }

        logger.exit(this, method, "rc:" + rc);
        return rc;
    }

}
