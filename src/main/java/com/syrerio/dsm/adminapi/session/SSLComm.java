/*
 * Opens and manages a TLS socket to a server, loading a JKS truststore into a trust manager
 * factory and handshaking first with TLS 1.2. Unless limited to TLS 1.2, it steps down to TLS 1.1
 * and then TLS 1.0 when the platform has no context for a protocol. openConnection reads timeouts
 * from Options, calls openSSLSocket (which uses initTrustManager, enableProtocols and possibly
 * tryOtherProtocols), then wraps the socket streams in 32 KB buffers. send, receive and flush work
 * on those streams, and extendCommTimeout and normalCommTimeout switch the read timeout between
 * the two values set when the connection was opened.
 */
package com.syrerio.dsm.adminapi.session;

import com.syrerio.dsm.adminapi.util.Options;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class implements a TCP/IP connection to a DSM Server using the SSL protocol.
 *
 */
public class SSLComm extends Comm {
    
    /**
     * TLS 1.2 protocol
     */
    private static final String TLS_V_1_2 = "TLSv1.2";
    
    /**
     * TLS 1.1 protocol
     */
    private static final String TLS_V_1_1 = "TLSv1.1";
    
    /**
     * TLS 1.0 protocol
     */
    private static final String TLS_V_1_0 = "TLSv1";
    
    /**
     * supported TLS protocols
     *
     */
    private enum Protocols {
        /**
         * Each constant carries the JSSE protocol name, used both for SSLContext.getInstance and
         * for matching the socket's supported protocol list.
         */
        TLS_V10(TLS_V_1_0), 
        TLS_V11(TLS_V_1_1), 
        TLS_V12(TLS_V_1_2);
        
        private String name;

        Protocols(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }

        /* (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return this.name;
        }
    }
    
    /**
     * Comm connection to DSM Server
     */
    SSLSocket _connection;
    
    /**
     * Built once by initTrustManager and reused by every protocol retry in one open;
     * closeConnection sets it back to null, so the next open reads the truststore file again.
     */
    TrustManagerFactory _tmf;
    
    /**
     * An input stream for receiving data
     */
    BufferedInputStream _input;
    
    /**
     * An output stream for sending data
     */
    BufferedOutputStream _output;
    
    /**
     * Location of truststore to use (if applicable)
     */
    String _trustStore;
  
    /** 
     * Default timeout
     */
    private int _timeout;
    
    /**
     * Extended timeout
     */
    private int _extendedTimeout;
    
    /**
     * When true, a missing TLS 1.2 context does not lead to tryOtherProtocols.
     */
    private boolean _isTLS12Only = false;
    
    /** 
     * Req timeout, set from passed parameter
     */
    private int _defaultExtendedTimeout;
    
    /**
     * Both values are milliseconds, as setSoTimeout expects; DEFAULT_TIMEOUT is one minute and
     * EXTENDED_TIMEOUT four minutes.
     */
    private static final int DEFAULT_TIMEOUT = 60000;
    private static final int EXTENDED_TIMEOUT = 240000;
    
    /**
     * Option keys read by SetTimeoutValues on each open; their values are parsed as whole
     * milliseconds.
     */
    private static final String TCP_TIMEOUT = "tcp.timeout";
    private static final String TCP_EXTENDED_TIMEOUT = "tcp.extend.timeout";
    
	/**
	 * Error messages
	 */
	private static final String CERT_ERROR_MSG1 = "unable to find valid certification path to requested target";
	/**
	 * These three messages are compared, ignoring case, with each message in an IOException's
	 * cause chain to pick return code 221.
	 */
	private static final String CERT_ERROR_MSG2 = "No trusted certificate found";
	private static final String CERT_ERROR_MSG3 = "Certificate expired";
  
    /**
     * Constructor
     * @param trustStore
     * @param extendedTimeout
     */
    public SSLComm(String trustStore, int extendedTimeout) {
        _trustStore = trustStore;
		// -1 selects 240000 ms; any other value counts minutes, so 5 gives 60000 * 5 = 300000 ms,
		// and 0 gives 0, which setSoTimeout treats as no timeout. The product is an int, so values
		// above 35791 overflow.
		if (extendedTimeout == -1) {
			_defaultExtendedTimeout = EXTENDED_TIMEOUT;
		} else {
			_defaultExtendedTimeout = DEFAULT_TIMEOUT * extendedTimeout;
		}
        _connection = null;
        _tmf = null;
        _input = null;
        _output = null;
    }
  
    /**
     * Constructor
     * 
     * @param trustStore
     * @param extendedTimeout
     * @param isTLS12Only true to use only TLS 1.2, without falling back to older protocols
     */
    public SSLComm(String trustStore, int extendedTimeout, boolean isTLS12Only) {
    	// Delegating keeps the timeout and field setup in one place; the flag is set afterwards
    	// because the other constructor leaves it false.
    	this(trustStore, extendedTimeout);
    	this._isTLS12Only = isTLS12Only;
    }
    
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#openConnection(java.lang.String, int)
     */
    @Override
    public int openConnection(String hla, int port) {
    	String method = "openConnection";
        int rc = 0;
        logger.entry(this, method, "HLA:LLA " + hla + ":" + port);
        // Code 208 for a null host and 217 for a null truststore path; in both cases no socket is
        // created and nothing needs closing.
        if (hla == null) {
            rc = 208;
        } else if (_trustStore == null) {
            rc = 217;
        } else {
            // Timeouts are read again on every open, so option changes take effect at the next
            // connection.
            SetTimeoutValues();
            
            try {
            	// open the SSL connection with TLS 1.2
                rc = openSSLSocket(hla, port, Protocols.TLS_V12);
                // Streams are made only when a return code of 0 comes with an actual socket.
                if (rc == 0 && _connection != null) {
                    // set the timeout
                    _connection.setSoTimeout(_timeout);

                    // set up the I/O streams
                    _input = new BufferedInputStream(_connection.getInputStream(), 32768);
                    _output = new BufferedOutputStream(_connection.getOutputStream(), 32768);
                	if (logger.isLogging()) {
                		TraceSocketOptions(method);
                		}
                }
            } catch (UnknownHostException uhe) {
            	logger.logFFDC(this, method, "HLA:LLA " + hla + ":" + port);
                logger.logFFDC(this, method, "UnknownHostException: " + uhe);
                // An unknown host gets the same code, 208, as a null host. A negative tcp.timeout
                // makes setSoTimeout throw IllegalArgumentException, which gives 202.
                rc = 208;
            } catch (IllegalArgumentException iae) {
            	logger.logFFDC(this, method, "IllegalArgumentException: " + iae);
            	rc = 202;
            } catch (ConnectException ce) {
           		logger.logFFDC(this, method, "ConnectException: " + ce);
                rc = 209;
            } catch (IOException ioe) {
           		logger.logFFDC(this, method, "IOException: " + ioe);
           		rc = 210;
            }
            
            // closeConnection also clears _tmf, so a later attempt starts from a fresh truststore
            // load.
            if (rc != 0) {
            	// close any connection that was left open
                closeConnection();
            }
        }
       
        logger.exit(this, method, "rc: " + rc);
        return rc;
    }
  
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#closeConnection()
     */
    @Override
    public void closeConnection() {
        // Errors from close are ignored, and the fields are cleared in every case so isConnected
        // reports false afterwards.
        if (_connection != null) {
            try {
                _connection.close();
            } catch (Exception e) {}
        }
        _connection = null;
        _tmf = null;
    }
  
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#receive(int)
     */
    @Override
    public byte[] receive(int amt) throws IOException {
        byte[] buffer = new byte[amt];
        // a read may return fewer bytes than asked, so read on until the buffer is full
        int count = 0;
        // A read may return fewer bytes than asked: for amt 10, a first read of 6 leads to a
        // second call for 4 bytes at offset 6. With amt 0 the loop runs once, reads 0 and returns
        // an empty array. A -1, whether end of stream or a failed check below, returns null.
        do {
            int read = receive(buffer, count, amt - count);
            if (read == -1) {
                return null;
            }
            count += read;
        } while (count < amt);
        return buffer;
    }
  
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#receive(byte[], int, int)
     */
    @Override
    public int receive(byte[] buffer, int offset, int amt) throws IOException {
    	String method = "receive";
    	int rc = 0;
    	logger.entry(this, method, "amt: " + amt);
    	
        // -1 is returned for no socket or a buffer shorter than amt, the same value as end of
        // stream, so callers cannot tell them apart.
        if (_connection == null) {
            logger.text(this, method, "Connection == null");
            rc = -1;
        } else if (buffer.length < amt) {
            logger.text(this, method, "Buffer too small for amount: " + buffer.length);
            rc = -1;
        } else if (_input == null) {
            logger.text(this, method, "Null input stream detected");
            // Try to get the stream
            _input = new BufferedInputStream(_connection.getInputStream(), 32768);
            if (_input == null) {
                logger.text(this, method, "Stream recovery failed");
                rc = -1;
            }
        }
        
        if (rc == 0) {
            // Blocks up to the current SO_TIMEOUT; on expiry the socket throws a
            // SocketTimeoutException, which propagates as an IOException. Returns the count read,
            // or -1 at end of stream.
            rc = _input.read(buffer, offset, amt);
        }
           
        logger.exit(this, method, "Bytes read: " + rc);
        return rc;
    }
  
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#send(byte[])
     */
    @Override
    public int send(byte[] data) throws IOException {
    	String method = "send";
    	int rc = 0;
        // Code 211 means no socket and 204 means no output stream; 0 means the data was handed to
        // the buffer.
        if (_connection == null) {
            logger.text(this, method, "Connection == null");
            rc = 211;  
        } else if (_output == null) {
            logger.text(this, method, "Null output stream detected");

            // Try to get the stream.
            _output = new BufferedOutputStream(_connection.getOutputStream(), 32768);
            if (_output == null) {
                logger.text(this, method, "Stream recovery failed");
                rc = 204;
            }
        }

        if (rc == 0) {
            // Writing only buffers the data; flush must follow for it to reach the server
            // promptly.
            _output.write(data, 0, data.length);
        }
        
        return rc;
    }

    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#flush()
     */
    @Override
    public void flush() throws IOException {
        // Pushes buffered send data to the socket; it does nothing when no stream exists.
        if (_output != null) {
            _output.flush();
        }
    }
    
    /**
     * @see com.syrerio.dsm.adminapi.session.Comm#isConnected()
     */
    @Override
    public boolean isConnected() {
    	// Reports only whether a socket reference is held; the socket itself is not probed.
    	boolean connected = true;
        if (_connection == null) {
        	connected = false;
        }
        return connected;
    }
    
    /**
     * Extends the communication timeout value for the new socket.
     */
    @Override
    public void extendCommTimeout() {
    	String method = "extendCommTimeout";
        if (_connection != null) {
            try {
            	// Uses the extended value computed at the last open, from tcp.extend.timeout or
            	// the constructor argument.
            	_connection.setSoTimeout(_extendedTimeout);
            	if (logger.isLogging()) {
            		TraceSocketOptions(method);
            	}
            } catch (Exception e) {
                // Failures, such as a negative option value, are logged and not thrown, so the old
                // timeout stays in force.
                logger.text(this, method, "Unable to update timeout");
            }
        } else {
        	logger.text(this, method, "Not connected to server");
        }
    }
    
    /**
     * Sets the communication timeout value back to the normal value for the new socket.
     */
    @Override
    public void normalCommTimeout() {
    	String method = "normalCommTimeout";
    	if (_connection != null) {
            try {
            	// Restores the tcp.timeout value, or DEFAULT_TIMEOUT, chosen at the last open.
            	_connection.setSoTimeout(_timeout);
            	if (logger.isLogging()) {
            		TraceSocketOptions(method);
            	}
            } catch (Exception e) {
                logger.text(this, method, "Unable to update timeout");
            }
    	} else {
    		logger.text(this, method, "Not connected to server.");
    	}
    }
  
    /**
     * Ensures the trust manager exists, builds a context for the given protocol, connects, limits
     * the enabled protocols and forces the handshake. It returns 0 on success, 217 or 221 from
     * truststore loading, 221 for a recognized certificate error, and 205 for other failures.
     */
    private int openSSLSocket(String hla, int port, Protocols protocol) {
    	String method = "openSSLSocket";
    	logger.entry(this, method, "HLA:LLA " + hla + ":" + port + ", protocol " + protocol);
    	logger.text(this, method, "TLS 1.2 Only is :" + _isTLS12Only);
        SSLContext sslCtx;
        SSLSocketFactory sslFactory;

        int rc = initTrustManager();
  
        if (rc == 0) {
        	try {
	            // Create and initialize the SSLContext with the specific protocol
	            sslCtx = SSLContext.getInstance(protocol.getName());
	            // Null key managers mean no client certificate is offered; a null random source
	            // makes the context use its default.
	            sslCtx.init(null, _tmf.getTrustManagers(), null);
	            // Create SSL socket factory with the protocol provided
	            sslFactory = sslCtx.getSocketFactory();
	            
	            // createSocket already connects over TCP; startHandshake then forces negotiation
	            // here, so certificate errors appear during open and not at the first send.
	            _connection = (SSLSocket) sslFactory.createSocket(hla, port);
	            
	            enableProtocols(protocol);
	
	            logger.text(this, method, "Handshake: " + protocol);
	            _connection.startHandshake();
	            logger.text(this, method, "Connected Protocol: " + _connection.getSession().getProtocol());
        	} catch (FileNotFoundException fnfe) {
	        	logger.exception(this, method, fnfe);
	            rc = 217;  
        	} catch (IOException ioe) {
        		// Traverse down the IOException's cause chain to see if an 
                // exception message matches one of the certificate errors
        		// and set rc to the bad certificate code.  Otherwise, set rc to 
        		// the can't connect code.
        		Throwable t = ioe; 
    			String m = null;
    			
    			// Walks the cause chain, for example an outer message with no match sets 205, then
    			// a cause whose message matches one of the three texts sets 221 and stops. If
    			// nothing matches, the last 205 stands.
    			while (t != null) {
    				m = t.getMessage(); 
    				logger.text(this, method, "message:" + m + ", cause:" + t.toString());
    				
    				if(m == null) {
    					rc = 205;
    				} else if( m.equalsIgnoreCase(CERT_ERROR_MSG1) || 
    						m.equalsIgnoreCase(CERT_ERROR_MSG2) || 
    						m.equalsIgnoreCase(CERT_ERROR_MSG3)){
    					logger.logFFDC(this, method, "IOException: " + m);
    					rc = 221;
    					break;
    				} else {
    					rc = 205;
    				}

    				t =  t.getCause();
    			}
        	} catch (NoSuchAlgorithmException nae) {
        		// the requested protocol is not supported, fall back to older protocols
        		logger.logFFDC(this, method, "No Such Algorithm Exception occurred");
        		// The fallback recurses through tryOtherProtocols back into this method with an
        		// older protocol.
        		if(!_isTLS12Only) {
        			rc = tryOtherProtocols(hla, port, protocol, nae);
        		}
		    } catch (Exception e) {
		            // Other failures, such as a KeyManagementException from init, are logged and
		            // give 205.
		            logger.exception(this, method, e);
		            rc = 205;  
		    } 
        }
        
        logger.exit(this, method, "rc: " + rc);
        return rc;
    }
    
    /**
     * Steps one protocol down and calls openSSLSocket again, which calls back here on another
     * NoSuchAlgorithmException. The chain is TLSv1.2 to TLSv1.1 to TLSv1 and ends with 205 after
     * TLSv1. Retries skip the truststore load because _tmf is already set.
     */
    public int tryOtherProtocols(String hla, int port, Protocols protocol, Exception nae) {
    	String method = "tryOtherProtocols";
    	int rc;
    	
		if (protocol == Protocols.TLS_V12) {
			logger.text(this, method, "Roll back from: TLSv1.2 to TLSv1.1");
			protocol = Protocols.TLS_V11;
			rc = openSSLSocket(hla, port, protocol);
		} else if (protocol == Protocols.TLS_V11) {
			logger.text(this, method, "Roll back from: TLSv1.1 to TLSv1");
			protocol = Protocols.TLS_V10;
			rc = openSSLSocket(hla, port, protocol);
		} else {
			logger.logFFDC(this, method, "Failed with: " + protocol);
			logger.exception(this, method, nae);
			rc = 205;  
		} 
    	
    	return rc;
    }
    
    private void SetTimeoutValues() {
        String optValue;

        // Example: tcp.timeout "30000" gives 30000, "abc" falls back to 60000, and a missing
        // option keeps 60000.
        _timeout = DEFAULT_TIMEOUT;
        optValue = Options.getOption(TCP_TIMEOUT );
        if (optValue != null ) {
          try {
            _timeout = Integer.parseInt(optValue);
          } catch (Exception e) {
            _timeout = DEFAULT_TIMEOUT;
          }
        }
        
        // The extended value follows the same rule, with the constructor-derived value as its
        // default.
        _extendedTimeout = _defaultExtendedTimeout;
        optValue = Options.getOption(TCP_EXTENDED_TIMEOUT);
        if (optValue != null ) {
            try {
                _extendedTimeout = Integer.parseInt(optValue);
              } catch (Exception e) {
                _extendedTimeout = _defaultExtendedTimeout;
              }
        }
      }

	private int initTrustManager() {
		String method = "initTrustManager";
		KeyStore ts = null;
		FileInputStream fis = null;
		int rc = 0;
		
		// Loads only when no factory exists, so protocol retries within one open reuse it.
		if (_tmf == null) {
			try {
				// A null password to load reads the store without checking its integrity. The path
				// is non-null because openConnection checks it first.
				ts = KeyStore.getInstance("JKS");
				try {
					fis = new FileInputStream(_trustStore);
					ts.load(fis, null);
				} catch (NoSuchAlgorithmException nsae) {
					rc = 221;
					logger.exception(this, method, nsae);
				} catch (CertificateException ce) {
					rc = 221;
					logger.exception(this, method, ce);
				} catch (FileNotFoundException fnfe) {
					logger.exception(this, method, fnfe);
					rc = 217;
				} catch (IOException ioe) {
					logger.exception(this, method, ioe);
					rc = 217;
				} finally {
					// The file is closed whether loading worked or not; a close failure is only
					// logged.
					if (fis != null) {
						logger.text(this, method, "Close trust store: " + fis);
						try {
							fis.close();
						} catch (IOException e) {
							logger.exception(this, method, e);
						}
					}
				}
			} catch (KeyStoreException kse) {
				logger.exception(this, method, kse);
				rc = 217;
			}

			// Missing or unreadable files and keystore-type errors give 217, while certificate and
			// algorithm problems give 221; the factory is built only after a clean load.
			if (rc == 0) {
				try {
					// Create TrustManagerFactory with the well-known
					// trust manager algorithm
					_tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// Initialize TrustManagerFactory with the provided truststore
					try {
						_tmf.init(ts);
					} catch (KeyStoreException kse) {
						rc = 221;
						logger.exception(this, method, kse);
					}
				} catch (NoSuchAlgorithmException nsae) {
					rc = 221;
					logger.exception(this, method, nsae);
				}
			}
		}
		return rc;
	}
    
    private int enableProtocols(Protocols protocol) {
    	String method = "enableProtocols";

        String[] protocols;
        List<String> strings;
        
        // If the requested name is in the supported list, only that protocol is enabled. Otherwise
        // every supported one is enabled; for example, a request for TLSv1.1 on a platform that
        // lacks it leaves all listed protocols on. The method always returns 0, and cipher suites
        // are only logged.
        protocols = _connection.getSupportedProtocols();
        if (protocols != null && protocols.length > 0) {
            strings = Arrays.asList(protocols);
            logger.text(this, method, "All protocols: " + strings);

            boolean found = false;
            for (int i = 0; i < protocols.length && !found; i++) {
				if (protocols[i].equals(protocol.getName())) {
					found = true;
				}
			}
        	
            if (found) { // If provided protocol is supported, enable only that one
                protocols = new String[] {protocol.getName()};
                logger.text(this, method, "Enable single protocol: " + protocol);
            } else {
                logger.text(this, method, "Enable all protocols for " + protocol);
            }
            _connection.setEnabledProtocols(protocols);
        }

        String[] ciphersuites = _connection.getEnabledCipherSuites();
        if (ciphersuites != null && ciphersuites.length > 0) {
            strings = Arrays.asList(ciphersuites);
            logger.text(this, method, "ciphersuites: " + strings);
        }
        
        return 0;
    }
    
    private void TraceSocketOptions(String method){
		// Builds one log line of socket settings; if a getter throws, the line keeps what was
		// gathered so far plus the exception message.
		StringBuffer sb = new StringBuffer("Socket Options[");
		try {
			sb.append(" SO_TIMEOUT=");
			sb.append(_connection.getSoTimeout());
			sb.append(" ,SO_LINGER=");
			sb.append(_connection.getSoLinger());
			sb.append(", TCP_DELAY=");
			sb.append(_connection.getTcpNoDelay());
			sb.append(", receive buffer size=");
			sb.append(_connection.getReceiveBufferSize());
			sb.append(", send buffer size=");
			sb.append(_connection.getSendBufferSize());
		} catch (Exception e) {
			sb.append("Exception: ");
			sb.append(e.getMessage());
		}
		sb.append("]");
		logger.text(this, method, sb.toString());
		}
}
