/*
 * Drives one administrative session from the arguments: a sixth argument switches to SSL, a failed
 * sign-on closes the connection and exits with status 1, and every later call uses that session
 * until it is closed. The query reply is parsed with SAX and printed through cellText.
 */
package dsmexample;

import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler.PORT_TYPE;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;
import com.syrerio.dsm.adminapi.session.ServerInfo;
import com.syrerio.dsm.adminapi.util.CacheManager;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * The library at work: signs on to a DSM server, shows what it tells of itself, pings it, reads
 * its time, runs "query admin", fetches its command document through the cache and signs off.
 * <p>
 * Arguments: host port admin password cacheFolder [trustStore]; with a JKS trust store the
 * session runs over SSL.
 */
public class AdminExample
{
	public static void main(String[] args) throws Exception
	{
		// -1 takes the 4-minute default extended timeout; false keeps the session on that timeout
		// only while a command's reply is read.
		DsmSessionHandler session = new DsmSessionHandler(-1, false);
		PORT_TYPE portType = PORT_TYPE.TCP;
		// setTrustStoreName must come before signOn, which uses the trust store for SSL.
		if (args.length > 5)
		{
			session.setTrustStoreName(args[5]);
			portType = PORT_TYPE.SSL;
		}

		int rc = session.signOn(args[2], args[3], args[0], Integer.parseInt(args[1]), portType, false);
		System.out.println("Sign-on over " + portType + ": rc " + rc);
		// Return codes 0 and 219 both go on; any other ends the program.
		if (rc != 0 && rc != 219)
		{
			session.closeConnection();
			System.exit(1);
		}

		ServerInfo info = session.getServerInfo();
		System.out.println("Server " + info.getServName() + " on " + info.getServPlatform() + ", level " + info.getServVersion() + "." + info.getServRelease() + "."
			+ info.getServLevel() + "." + info.getServSubLevel() + ", char set " + info.getCharSet());
		System.out.println("Ping: rc " + session.pingServer());
		// ServerInfo keeps the GMT time only from the last time query, so the times are printed
		// after this call.
		rc = session.performTimeQuery();
		System.out.println("Server time: " + info.getServDateTime() + ", GMT " + info.getServGmtDateTime() + " (rc " + rc + ")");

		// With grab true the whole reply is read before returning, so the text parsed and the
		// result code below are complete.
		AdmResultStream reply = session.executeCommand("query admin", true, false);
		ResponseDocHandler handler = new ResponseDocHandler(info.getServVersion(), info.getServRelease(), info.getServLevel(), info.getServSubLevel());
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(reply.getAsString())), handler);
		System.out.println("query admin: result code " + reply.getResultCode());
		for (Object result : handler.getResults())
		{
			if (result instanceof DsmTableBean)
			{
				for (Object[] row : ((DsmTableBean) result).getTable())
				{
					StringBuilder line = new StringBuilder();
					for (Object cell : row)
						line.append(String.format("%-22s", cellText(cell)));
					System.out.println(line.toString().trim());
				}
			}
			else
				System.out.println(cellText(result));
		}

		CacheManager cache = new CacheManager(args[4]);
		String commands = cache.getCommandDocumentStr(session);
		System.out.println("Command document: " + (commands == null ? "none" : commands.length() + " characters") + ", cache in " + cache.getPath());

		session.closeConnection();
	}

	/**
	 * A message gives its default text, a list gives its items' texts joined by single spaces, and
	 * anything else goes through String.valueOf, so null prints "null".
	 */
	private static String cellText(Object cell)
	{
		if (cell instanceof DsmMessageBean)
			return ((DsmMessageBean) cell).getDefaultMsg();
		if (cell instanceof List)
		{
			StringBuilder items = new StringBuilder();
			for (Object item : (List<?>) cell)
				items.append(items.length() == 0 ? "" : " ").append(cellText(item));
			return items.toString();
		}
		return String.valueOf(cell);
	}
}
