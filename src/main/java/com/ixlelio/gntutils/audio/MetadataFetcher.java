/*
 * Reads the current title of a stream that interleaves ICY metadata with its audio. It asks for
 * metadata, gets the metadata interval from the response headers or from header text at the start
 * of the body, skips that many audio bytes, and reads the length-prefixed block that follows. The
 * block's key='value' pairs are parsed, and StreamTitle is re-decoded as UTF-8 when that decodes
 * cleanly. The title is then split at its first hyphen into artist and title. Any failure yields
 * null rather than an exception.
 */
package com.ixlelio.gntutils.audio;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class MetadataFetcher {
    private static final String TAG = "c";
    /** Header lines read from the body stop here, as a server that answers without them sends audio. */
    private static final int MAX_HEADER_LENGTH = 8192;
    /**
     * Returns the text before the first hyphen, trimmed, so "Artist - Song" gives "Artist". With
     * no hyphen, substring(0, -1) throws and "" is returned.
     */
    private static String getArtist(String fullStreamTitle) {
        try {
            return fullStreamTitle.substring(0, fullStreamTitle.indexOf("-")).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null when no positive interval is found or the block lacks StreamTitle. It also
     * returns null when anything throws, since the outer catch takes every Throwable.
     */
    public static StreamInfo getMetadata(String streamUrl) {
        try {
            URL remoteUrl = new URL(streamUrl);
            URLConnection connection = remoteUrl.openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", null);
            connection.connect();
            Map headers = connection.getHeaderFields();
            InputStream inputStream = connection.getInputStream();
            int metaDataSize = 0;

            Matcher m;
            String metaData;
            try {
            // When the connection exposes no icy-metaint header, the header lines are read from
            // the body up to the blank line, or MAX_HEADER_LENGTH characters, and matched by regex.
            if (!headers.containsKey("icy-metaint")) {
                StringBuilder builder = new StringBuilder();

                int c;
                while (builder.length() < MAX_HEADER_LENGTH && (c = inputStream.read()) != -1) {
                    builder.append((char) c);
                    if (builder.length() <= 5) {
                        continue;
                    }

                    // Checking starts at the sixth character, so the blank line that ends the
                    // headers is seen as the last four characters read.
                    String last4 = builder.substring(builder.length() - 4, builder.length());
                    if (last4.equals("\r\n\r\n")) {
                        break;
                    }
                }

                metaData = builder.toString();
                // The pattern needs a line break before the header, so the status line must come
                // first. With no match, metaDataSize stays 0 and null is returned; a non-numeric
                // value makes parseInt throw, which also ends in null.
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                m = p.matcher(metaData);
                if (m.find()) {
                    String metaDataSizeStr = m.group(2);
                    metaDataSize = Integer.parseInt(metaDataSizeStr);
                }
            } else {
                metaData = (String) ((List) headers.get("icy-metaint")).get(0);
                metaDataSize = Integer.parseInt(metaData);
            }

            if (metaDataSize == 0) {
                return null;
            }

            metaData = "";
            // 4080 is 255 × 16, the most one length byte can give, so the break test below cannot
            // fire before the length byte at count metaDataSize + 1 is read.
            int metaDataLength = 4080;
            int bytesBeforeMetaData = metaDataSize + 1;
            int count = 0;

            // Skip the audio block; the byte after it gives the metadata length in 16-byte units
            int byteRead;
            // Example: metaint 16000 and length byte 2 (32 bytes). The length byte is read at
            // count 16001, and non-zero bytes are kept for counts 16002 to 16033.
            while ((byteRead = inputStream.read()) != -1) {
                ++count;
                if (count == bytesBeforeMetaData) {
                    metaDataLength = byteRead * 16;
                }
                boolean inMetaData = count > bytesBeforeMetaData && count <= bytesBeforeMetaData + metaDataLength;
                if (inMetaData && byteRead != 0) {
                    // Each byte becomes a char of equal value, so UTF-8 titles arrive as Latin-1
                    // text and are re-decoded below.
                    metaData = metaData + (char) byteRead;
                }
                // A length byte of 0 ends the loop at that byte and leaves metaData empty, so no
                // StreamTitle is found and null is returned.
                if (count > metaDataSize + metaDataLength) {
                    break;
                }
            }
            } finally {
                inputStream.close();
            }

            Map<String, String> metadata_new = parseMetadata(metaData);
            if (!metadata_new.containsKey("StreamTitle")) {
                return null;
            }

            String fullStreamTitle = metadata_new.get("StreamTitle");
            try {
                // The ISO-8859-1 bytes give back the raw bytes for UTF-8 decoding, so the two
                // characters read from bytes C3 A9 become é. If decoding yields U+FFFD, the
                // Latin-1 text is kept.
                String convertedStreamTitleStr = StringEscapeUtils.escapeJava(new String(fullStreamTitle.getBytes("ISO-8859-1"), "UTF-8"));
                if (!convertedStreamTitleStr.contains("\\uFFFD")) {
                    fullStreamTitle = StringEscapeUtils.unescapeJava(convertedStreamTitleStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fullStreamTitle = "";
            }

            StreamInfo streamInfo = new StreamInfo();
            streamInfo.setStreamURL(remoteUrl);
            streamInfo.setStreamTitle(fullStreamTitle);
            streamInfo.setArtist(getArtist(fullStreamTitle));
            streamInfo.setTitle(getTitle(fullStreamTitle));
            return streamInfo;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * "Artist - Song" gives "Song". With no hyphen, indexOf + 1 is 0 and the whole trimmed title
     * is returned.
     */
    public static String getTitle(String fullStreamTitle) {
        try {
            return fullStreamTitle.substring(fullStreamTitle.indexOf("-") + 1).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits on semicolons and keeps only parts that wholly match key='value' with a letters-only
     * key. For example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle "A - B" and
     * StreamUrl "". A value holding a semicolon no longer matches, and a repeated key keeps its
     * last value.
     */
    private static Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metaData = new HashMap<>();
        String[] parts = metaString.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

        for (int i = 0; i < parts.length; ++i) {
            Matcher m = pattern.matcher(parts[i]);
            if (m.find()) {
                metaData.put(m.group(1).trim(), m.group(2).trim());
            }
        }

        return metaData;
    }
}
