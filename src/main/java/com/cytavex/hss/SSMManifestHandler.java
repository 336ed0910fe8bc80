/*
 * Turns a Smooth Streaming XML manifest, read through SAX callbacks, into HSSDownloadPlaylist
 * objects, one for each QualityLevel, each filled with segment URLs and durations.
 * SmoothStreamingMedia sets the default timescale. Each StreamIndex start resets the per-stream
 * state, QualityLevel adds playlists, and each "c" element appends segment times. The StreamIndex
 * end then expands every playlist of that stream into segments and appends them to playlists.
 * ProtectionHeader supplies systemId and a Base64-decoded drmHeader taken from the element text.
 */
package com.cytavex.hss;

import android.net.Uri;

import com.cytavex.tools.security.utils.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SSMManifestHandler extends DefaultHandler
{
	public ArrayList<HSSDownloadPlaylist> playlists;
	public String systemId;
	public byte[] drmHeader;
	
	/**
	 * Cleared at every start tag, so at an end tag it holds only the text since the last start.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	
	/**
	 * Running media time of the current stream, in timescale ticks.
	 */
	private long segmentTime = 0;
	
	private String urlTemplate = null;
	private String streamType = null;
	private String baseUrl = null;
	private ArrayList<Long> segmentTimes = null;
	private ArrayList<Long> segmentDurations = null;
	private ArrayList<HSSDownloadPlaylist> streamPlaylists = null;
	private String basePath = null;
	
	private int streamIndexCount = 0;
	private int qualityCounter = 0;
	private int timescale = 10000000;
	private int manifestTimescale = 10000000;
	private int width = 0;
	private int height = 0;
	
	/**
	 * Starts at 1 and keeps counting across streams, while qualityCounter restarts for each
	 * stream.
	 */
	private int globalIndexCounter = 1;
	
	
	
	
	public SSMManifestHandler(String baseUrl)
	{
		playlists = new ArrayList<HSSDownloadPlaylist>();
		Uri uri = Uri.parse(baseUrl);
		
		basePath = uri.getPath();
		
		if(basePath.lastIndexOf('/') >= 0)
		{
			basePath = basePath.substring(0, basePath.lastIndexOf('/')+1);
		}
		else
		{
			throw new AssertionError("Manifest must have a .ism in URL");
		}
	}
	
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		textBuffer.append(ch, start, length);
		
	}



	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equalsIgnoreCase("StreamIndex"))
		{
			streamIndexCount++;
			
			if(streamPlaylists != null && segmentTimes != null)
			{
				// Each playlist gets one segment per recorded time, indexed from 0, with
				// "{start%20time}" replaced by that time. Duration is in ms: d=20,000,000 at
				// timescale 10,000,000 gives 2000.
				for (HSSDownloadPlaylist playlist : streamPlaylists) {
					int segmentIndex = 0;
					playlist.timescale = timescale;
					for (long segmentTime : segmentTimes) {
						
						// get basic url for segment
						String url = playlist.url.replace("{start%20time}", String.valueOf(segmentTime));


						// create segment
						HSSDownloadSegment segment = new HSSDownloadSegment(url, segmentIndex++);
						// Same substitution on the template without basePath.
						segment.originalUri = playlist.originalUrl.replace("{start%20time}", String.valueOf(segmentTime));

						if (timescale > 0)
							segment.duration = segmentDurations.get(segmentIndex - 1) * 1000 / timescale;
						// add to playlist
						playlist.addSegment(segment);
					}
				}
				playlists.addAll(streamPlaylists);
			}
		}
		else if(localName.equalsIgnoreCase("ProtectionHeader"))
		{
			try {
				// If decoding fails, drmHeader keeps its previous value.
				drmHeader = Base64.decode(textBuffer.toString());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		textBuffer.delete(0, textBuffer.length());
		// A "c" adds max(r,1) entries: absent, 0 or 1 gives one entry. A nonzero t resets the
		// running time and d advances it. Example: t=100, d=20, r=3 records 100, 120 and 140,
		// leaving segmentTime at 160.
		if (localName.equalsIgnoreCase("c"))
		{
			//read & create the segments
			long repeat;
			long startTime;
			long segDuration = 0;

			if (attributes.getValue("r") != null)
			{
				repeat = Long.parseLong(attributes.getValue("r"));
			}
			else
			{
				repeat = 0;
			}
			
			// an explicit start time overrides the running media time
			if (attributes.getValue("t") != null)
			{
				startTime = Long.parseLong(attributes.getValue("t"));
			}
			else
			{
				startTime = 0;
			}

			if (attributes.getValue("d") != null)
			{
				segDuration = Long.parseLong(attributes.getValue("d"));
			}
			else
			{
				segDuration = 0;
			}


			do
			{
				if(startTime != 0)
				{
					segmentTime = startTime;
				}

				segmentTimes.add(segmentTime);
				segmentDurations.add(segDuration);

				segmentTime += segDuration;

				// Only the first repetition may use t; "t=0" behaves like an absent t.
				startTime = 0;
				
				repeat--;
				
			}
			while(repeat > 0);
		}
		
		else if(localName.equalsIgnoreCase("StreamIndex"))
		{
			urlTemplate = null;
			streamType = null;
			String value = null;
			
			//get the stream url template
			urlTemplate = attributes.getValue("Url");
			// Spaces become %20 so the later "{start%20time}" replacement matches the template.
			urlTemplate = urlTemplate.replace(" ", "%20");
			streamType = attributes.getValue("Type"); 
			qualityCounter = 0;
			
			// A stream's TimeScale overrides the manifest value, and an unparsable value keeps it.
			timescale = manifestTimescale;
			value  = attributes.getValue("TimeScale");
			if( value != null )
			{
				try
				{
					timescale = Integer.parseInt(value);
				}
				catch( Exception e )
				{

				}
			}
			
			baseUrl = String.format("%s%s", basePath, urlTemplate);

			streamPlaylists = new ArrayList<HSSDownloadPlaylist>();
			segmentTimes = new ArrayList<Long>();
			segmentDurations = new ArrayList<Long>();
			// The running time restarts for each stream.
			segmentTime = 0;//set current media time to 0
		}
		else if(localName.equalsIgnoreCase("QualityLevel"))
		{
			String value;
			String bitrate;
			String finalUrl;
			HSSDownloadPlaylist playlist = null;
			
			
			// "{bitrate}" is filled from Bitrate. Width and Height fall back to MaxWidth and
			// MaxHeight, and unparsable values leave 0.
			bitrate = attributes.getValue("Bitrate");
			finalUrl = baseUrl.replace("{bitrate}", bitrate);
			
			playlist = new HSSDownloadPlaylist();
			width = 0;
			height = 0;
			value = attributes.getValue("Width");

			if(value == null)
			{
				value = attributes.getValue("MaxWidth");
			}
			
			String value2 = attributes.getValue("Height");

			if(value2 == null)
			{
				value2 = attributes.getValue("MaxHeight");
			}

			if(value != null)
				try
				{
					width = Integer.parseInt(value);
				}
			catch(Exception e)
			{

			}

			if(value2 != null )
				try
				{
					height = Integer.parseInt(value2);
				}
			catch(Exception e)
			{

			}

			if(bitrate != null)
				playlist.bitrate =  Long.parseLong(bitrate);

			playlist.url = finalUrl;
			playlist.originalUrl = urlTemplate.replace("{bitrate}", bitrate);
			// streamIndexCount counts completed StreamIndex elements, so the first stream's
			// playlists get 0.
			playlist.index = streamIndexCount;
			playlist.qualityIndex = qualityCounter++; // quality index is incremented at each quality level read from manifest
			playlist.globalIndex = globalIndexCounter++; // global index is incremented by the handler
			playlist.type = streamType;
			playlist.width = width;
			playlist.height = height;
			
			streamPlaylists.add(playlist);
		}
		
		else if(localName.equalsIgnoreCase("ProtectionHeader"))
		{
			systemId = attributes.getValue("SystemID");
		}
		else if(localName.equalsIgnoreCase("SmoothStreamingMedia"))
		{
			// Applies only to StreamIndex elements that start after it; unparsable values keep
			// 10,000,000.
			String value = attributes.getValue("TimeScale");
			if( value != null )
			{
				try
				{
					manifestTimescale = Integer.parseInt(value);
				}
				catch( Exception e )
				{

				}
			}
		}

	}

	
}
