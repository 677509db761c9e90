package qut.au.log.reader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.deckfour.xes.in.XMxmlParser;
import org.deckfour.xes.in.XesXmlParser;
import org.deckfour.xes.model.XLog;

public class XLogReader {

	/**
	 * Opens an XES or MXML log, either of them possibly gzipped, chosen by the file's ending.
	 * 
	 * @param path the log file (.xes, .mxml, .xes.gz or .mxml.gz)
	 * @return the log
	 */
	public static XLog openLog(String path) throws Exception {
		// The lowercased copy is only for matching the ending. The file is opened with the path as
		// given.
		String name = path.toLowerCase();
		boolean gzipped = name.endsWith(".gz");
		if (gzipped) {
			// Drops ".gz", so "log.XES.GZ" is matched as ".xes".
			name = name.substring(0, name.length() - 3);
		}
		if (!name.endsWith(".xes") && !name.endsWith(".mxml")) {
			throw new Exception("Unknown log format: " + path);
		}
		InputStream is = new FileInputStream(path);
		try {
			if (gzipped) {
				is = new GZIPInputStream(is);
			}
			if (name.endsWith(".xes")) {
				// Only the first log in the file is returned. A parse that yields no log throws.
				return new XesXmlParser().parse(is).get(0);
			}
			return new XMxmlParser().parse(is).get(0);
		} finally {
			// Closing the gzip stream also closes the file stream it wraps.
			is.close();
		}
	}
}
