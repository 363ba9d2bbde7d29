/*
 * Carries framed verbs over one connection that the constructor opens, using SSL or plain TCP.
 * sendVerb serializes a verb and writes it. receiveVerb reads a 4-byte header, plus 8 more bytes
 * when the header is extended, then reads the body in growing chunks and turns it into a Verb
 * subclass chosen by the verb code. Both methods report their outcome through the shared
 * _lastError field, and receiveVerb returns null on failure, so callers read getLastError after
 * each call. The encryption key is only stored here for other code to read.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.datatypes.OneByteInt;
import com.syrerio.dsm.adminapi.session.verbs.Verb;
import com.syrerio.dsm.adminapi.session.verbs.VerbAdmCmdResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResult;
import com.syrerio.dsm.adminapi.session.verbs.VerbAuthResultEx;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbBeginTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbConst;
import com.syrerio.dsm.adminapi.session.verbs.VerbDataPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndPush;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxn;
import com.syrerio.dsm.adminapi.session.verbs.VerbEndTxnEnhanced;
import com.syrerio.dsm.adminapi.session.verbs.VerbHeader;
import com.syrerio.dsm.adminapi.session.verbs.VerbIdentifyResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbPing;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOff;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbSignOnSimpleAuth;
import com.syrerio.dsm.adminapi.session.verbs.VerbTimeQryResp;
import com.syrerio.dsm.adminapi.session.verbs.VerbVerUpd;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

/**
 * 
 * Handles TCP/IP session comm.
 * 
 * 
 */
public class Session implements RC, VerbConst {

    private static final APILogger logger = APILogger.getLogger(APILogGroups.API_SESSION);

    // verb data buffers start at this size and grow as the data arrives
    private static final int INITIAL_READ_SIZE = 65536;

    /**
     * Set once by the constructor and cleared by closeConnection; every later send or receive goes
     * through it.
     */
    private Comm _commImpl;
    /**
     * Zero means success; every constructor and send or receive call overwrites it.
     */
    private int _lastError;
    private byte[] _sessKey;

    /**
     * 
     * Constructor
     * 
     * @param host
     * @param port
     * @param portType
     * @param tsName
     */
    public Session(String host, int port, BaseSessionHandler.PORT_TYPE portType, String tsName) {
        this(host, port, portType, tsName, -1, false);
    }

    /**
     * 
     * Constructor
     * 
     * @param host
     * @param port
     * @param portType
     * @param tsName
     * @param extendedTimeout Extended tcp/ip timeout
     */
    public Session(String host, int port, BaseSessionHandler.PORT_TYPE portType, String tsName, int extendedTimeout) {
        this(host, port, portType, tsName, extendedTimeout, false);
    }

    /**
     * 
     * Constructor
     * 
     * @param host
     * @param port
     * @param portType
     * @param tsName
     * @param secureTls12Only true if only TLS1.2 to be used
     */
    public Session(String host, int port, BaseSessionHandler.PORT_TYPE portType, String tsName, boolean secureTls12Only) {
        this(host, port, portType, tsName, -1, secureTls12Only);
    }

    /**
     * 
     * Constructor
     * 
     * @param host
     * @param port
     * @param portType
     * @param tsName
     * @param extendedTimeout Extended tcp/ip timeout
     * @param secureTls12Only true if only TLS1.2 to be used
     */
    public Session(String host, int port, BaseSessionHandler.PORT_TYPE portType, String tsName, int extendedTimeout, boolean secureTls12Only) {

        if (portType == BaseSessionHandler.PORT_TYPE.SSL) {
            _commImpl = new SSLComm(tsName, extendedTimeout, secureTls12Only);
        } else {
            _commImpl = new TcpComm(extendedTimeout);
        }

        // The open result becomes the first _lastError, so a caller checks getLastError right
        // after construction to learn whether the connection came up.
        _lastError = _commImpl.openConnection(host, port);
        _sessKey = null;
    }

    /**
     * 
     * Sets tcp/ip timeout to extended timeout.
     * 
     */
    public void useExtendedTimeout() {
        _commImpl.extendCommTimeout();
    }

    /**
     * 
     * Sets tcp/ip timeout back to normal timeout, after usingExtendedTimeout.
     * 
     */
    public void useNormalTimeout() {
        _commImpl.normalCommTimeout();
    }

    /**
     * 
     * @param error
     */
    public void setLastError(int error) {
        _lastError = error;
    }

    /**
     * 
     * @return int
     */
    public int getLastError() {
        return _lastError;
    }

    /**
     * 
     * @return byte[]
     */
    public byte[] getEncryptKey() {
        return _sessKey;
    }

    /**
     * 
     * @param key
     */
    public void setEncryptKey(byte[] key) {
        _sessKey = key;
    }

    /**
     * 
     * @param v
     * @return int
     */
    public int sendVerb(Verb v) {
        String method = "sendVerb";
        logger.entry(this, method);

        // A closed or never-connected session fails with 211 and writes nothing.
        if (_commImpl == null || !_commImpl.isConnected()) {
            logger.exit(this, method, "Session not connected");
            _lastError = 211;
        } else {
            _lastError = 0;

            try {
                // The verb is serialized in full before anything is logged or sent, so a
                // serialization exception lands in the generic 201 handler.
                byte[] vData = v.getVerb(true);
                // The dump is built only when logging is on, since it walks every byte twice.
                if (logger.isLogging()) {
                    StringBuffer sb = new StringBuffer("Send " + vData.length + " bytes:\n");
                    for (int i = 0; i < vData.length; i++) {
                        if (i % 60 == 0) {
                            sb.append('\n');
                        }
                        // Each byte is printed as its unsigned value followed by a dot, with a
                        // line break every 60 bytes; three bytes 1, 2, 200 give "\n1.2.200.".
                        sb.append(OneByteInt.getInt(vData[i]));
                        sb.append('.');
                    }

                    sb.append("\nASCII version: ");

                    for (int i = 0; i < vData.length; i++) {
                        if (i % 60 == 0) {
                            sb.append('\n');
                        }
                        char c = (char) vData[i];
                        // Control characters become '?' so the ASCII view cannot break the log
                        // layout.
                        sb.append(Character.isISOControl(c) ? '?' : c);
                    }
                    logger.text(this, method, sb.toString());
                }

                _commImpl.send(vData);
            } catch (InterruptedIOException e) {
                logger.logFFDC(this, method, "Communication timeout.");
                _lastError = 203;
            } catch (IOException ioe) {
                logger.exception(this, method, ioe);
                _lastError = 204;
            } catch (Exception e) {
                logger.exception(this, method, e);
                _lastError = 201;
            }
        }

        logger.exit(this, method, _lastError);
        return _lastError;
    }

    /**
     * 
     * @return Verb
     */
    public Verb receiveVerb() {
        String method = "receiveVerb";

        VerbHeader vHeader = null;
        Verb verb = null;
        // Twelve bytes is the largest header: 4 standard bytes plus 8 extended ones. parseHeader
        // sees the whole array but only the first 4 bytes are filled at that point.
        byte[] vData = new byte[12];
        int size = 0;

        try {
            // A flush failure throws IOException here and ends the receive with 204 before any
            // header byte is read.
            _commImpl.flush();

            // read the first 4 bytes
            _lastError = ReadData(vData, 0, 4);
            logger.text(this, method, "Read STD verb; rc: " + _lastError);

            if (_lastError == 0) {
                // parse the first 4 bytes of the header
                vHeader = new VerbHeader();
                _lastError = vHeader.parseHeader(vData);
                logger.text(this, method, "Parse verb header rc: " + _lastError);
            }

            // The _lastError check short-circuits first, so vHeader is only dereferenced once it
            // was created and parsed.
            if (_lastError == 0 && vHeader.isExtended()) {
                logger.text(this, method, "Extended Verb, read extended header");

                // its an extended header, read the rest
                _lastError = ReadData(vData, 4, 8);
                logger.text(this, method, "Read extended verb rc: " + _lastError);

                if (_lastError == 0) {
                    // parse the header
                    _lastError = vHeader.parseExtendedHeader(vData);
                    logger.text(this, method, "Parsed extended verb rc: " + _lastError);
                }
            }

            // The header size is subtracted from the declared total length to get the body size; a
            // standard header declaring 10 gives a 6-byte body, an extended one declaring 20 gives
            // 8.
            if (_lastError == 0) {
                if (vHeader.isExtended()) {
                    size = vHeader.getLength() - 12;
                } else {
                    size = vHeader.getLength() - 4;
                }

                byte[] data = null;
                // A declared length smaller than its own header is rejected with 201 before any
                // buffer is allocated.
                if (size < 0) {
                    logger.logFFDC(this, method, "Invalid verb length: " + vHeader.getLength());
                    _lastError = 201;
                } else {
                    // The body buffer starts at no more than 64 KiB, so a large declared length is
                    // not allocated in full until the bytes actually arrive. A zero size skips the
                    // loop and passes an empty array on.
                    data = new byte[Math.min(size, INITIAL_READ_SIZE)];
                    int filled = 0;
                    while (_lastError == 0 && filled < size) {
                        if (filled == data.length) {
                            // Each refill doubles the buffer, capped at the declared size; the
                            // long math keeps 2 * length from overflowing. For size 200000 the
                            // buffer goes 65536, 131072, 200000 over three reads.
                            data = Arrays.copyOf(data, (int) Math.min((long) size, 2L * data.length));
                        }
                        _lastError = ReadData(data, filled, data.length - filled);
                        // ReadData returns only after filling the requested span or failing, so on
                        // success the buffer is full; on failure the loop exits on _lastError
                        // anyway.
                        filled = data.length;
                    }
                }

                if (_lastError == 0) {
                    verb = CreateVerb(vHeader, data);
                    // An unknown verb code yields null from CreateVerb and is reported as 213.
                    if (verb == null) {
                        _lastError = 213;
                    } else {
                        logger.text(this, method, "Received verb size: " + size);
                    }
                }
            }
        } catch (InterruptedIOException e) {
            logger.logFFDC(this, method, "Communication timeout.");
            _lastError = 203;
        } catch (IOException ioe) {
            logger.logFFDC(this, method, "IO Exception occured");
            logger.exception(this, method, ioe);
            _lastError = 204;
        } catch (Exception e) {
            logger.logFFDC(this, method, "Exception occured: " + e);
            _lastError = 201;
        }

        logger.text(this, method, "Verb: " + verb);
        logger.exit(this, method, "lastError: " + _lastError);
        // Null whenever _lastError is non-zero, so the return value alone does not tell which
        // error occurred.
        return verb;
    }

    /*
     * Flush the comm
     */
    public void flush() {
        // Failures from this flush are swallowed, so it never changes _lastError.
        if (_commImpl != null && _commImpl.isConnected()) {
            try {
                _commImpl.flush();
            } catch (IOException e) {
            }
        }
    }

    /*
     * Disconnect
     */
    public void closeConnection() {
        if (_commImpl != null) {
            try {
                _commImpl.flush();
            } catch (IOException ioe) {
                logger.exception(this, "closeConnection", ioe);
            } finally {
                // The finally block closes the connection even when the flush throws.
                _commImpl.closeConnection();
            }
            // The connection is closed even when the flush fails, and cleared, so later sends
            // return 211 and a second close does nothing.
            _commImpl = null;
        }
    }

    /**
     * Loop through until all bytes read, or until error
     * 
     * @param data
     * @param offset
     * @param amount
     * @return
     * @throws IOException
     */
    private int ReadData(byte[] data, int offset, int amount) throws IOException {
        int count = 0;
        int rc = 0;

        do {
            // Each call asks only for the bytes still missing; receive may return fewer, and the
            // loop keeps going until amount is reached.
            int size = _commImpl.receive(data, offset + count, amount - count);

            // A negative return stops the loop: -2 becomes the timeout code 203 and any other
            // negative value becomes 205.
            if (size < 0) {
                // something went wrong
                if (size == -2) {
                    // within the implementation -2 represents a timeout.
                    rc = 203;
                } else {
                    rc = 205;
                }
            }

            count += size;
        } while (count < amount && rc == 0);

        // Zero only when all amount bytes were placed starting at offset.
        return (rc);
    }

    /**
     * 
     * @param vHeader
     * @param vData
     * @return Verb
     */
    private Verb CreateVerb(VerbHeader vHeader, byte[] vData) {
        String method = "CreateVerb";
        Verb verb = null;

        logger.entry(this, method, "code: " + vHeader.getVerbCode());

        String type = vHeader.getVerbName();

        // Each supported code builds one Verb subclass. Codes 18, 20 and 24 use only the header,
        // code 58 uses only the body, and all others use both.
        switch (vHeader.getVerbCode()) {
            case 17:
                verb = new VerbAuthResult(vHeader, vData);
                break;
                
            case 18:
                verb = new VerbBeginTxn(vHeader);
                break;

            case 19:
                verb = new VerbEndTxn(vHeader, vData);
                break;

            case 20:
                verb = new VerbSignOff(vHeader);
                break;

            case 22:
                verb = new VerbSignOnAuth(vHeader, vData);
                break;

            case 24:
                verb = new VerbPing(vHeader);
                break;

            case 28:
                verb = new VerbSignOnResp(vHeader, vData);
                break;

            case 30:
                verb = new VerbIdentifyResp(vHeader, vData);
                break;

            case 58:
                verb = new VerbSignOnSimpleAuth(vData);
                break;
                
            case 59:
                verb = new VerbAuthResultEx(vHeader, vData);
                break;
                
            case 60:
                verb = new VerbEndTxnEnhanced(vHeader, vData);
                break;

            case 183:
                verb = new VerbTimeQryResp(vHeader, vData);
                break;

            case 218:
                verb = new VerbVerUpd(vHeader, vData);
                break;

            case 241:
                verb = new VerbAdmCmdResp(vHeader, vData);
                break;
                
            case 417792:
                verb = new VerbBeginPush(vHeader, vData);
                break;
                
            case 418048:
                verb = new VerbEndPush(vHeader, vData);
                break;
                
            case 418304:
                verb = new VerbDataPush(vHeader, vData);
                break;
                
            // Unlisted codes return null, which receiveVerb turns into 213.
            default:
                verb = null;
                break;
        }

        logger.text(this, method, "type: " + type);
        return verb;
    }
}
