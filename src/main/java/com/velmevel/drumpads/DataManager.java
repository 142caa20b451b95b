/*
 * Keeps a name-sorted list of drum beats, built from eight built-in loops plus beats parsed from
 * text files, and writes edited beats back in the same text format. Files live in the app's
 * external files folder when external storage is mounted, otherwise in internal storage. reload
 * clears the list, adds the built-ins, then loads every file, so a file whose beat name matches a
 * built-in replaces that loop in place. saveBeat and removeBeat change storage and then call
 * reload, so afterwards the list is rebuilt from storage. BeatReader is a line-driven state
 * machine that turns one file back into a loop.
 */
package com.velmevel.drumpads;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class DataManager
{
	/**
	 * Suffix for generated file names; loadBeats does not filter by it and tries every entry in
	 * the folder.
	 */
	public static final String FILE_EXT = ".kaboom.txt"; 

	/**
	 * Pairs a loop with its display name and the file it is stored under; _name is read once in
	 * the constructor, and compare and getName use that value.
	 */
	public static class BeatData
	{
		protected Player.EditLoop _beat = null;
		protected String 	_fileName = null;
		protected String 	_name = null;
		
		public BeatData(Player.EditLoop beat)
		{
			_beat = beat;
			_name = beat.getName();
			_fileName = generateFileName();
		}
		
		public void setFileName(String fileName)
		{
			_fileName = fileName;
		}
		
		public String getFileName()
		{
			return _fileName;
		}
		
		public String getName()
		{
			return _name;
		}
		
		/**
		 * Lowercases with Locale.US so the result does not depend on the device language, then
		 * turns spaces, newlines and tabs into underscores; for example "My Beat\t2" becomes
		 * "my_beat_2.kaboom.txt". Other characters, such as '/', are kept as they are.
		 */
		public String generateFileName()
		{
			String name = getName();
			
			if (name == null)
				return null;
			
			String fileName = name.toLowerCase(Locale.US);
			fileName = fileName.replace(' ', '_');
			fileName = fileName.replace('\n', '_');
			fileName = fileName.replace('\t', '_');

			fileName = fileName + FILE_EXT;
			
			return fileName;
		}
		
		/**
		 * Case-insensitive order by name, with null names sorted after named beats; two null names
		 * give 1, so they never match. For example "rock 2" and "Rock 2" give 0 and count as the
		 * same beat.
		 */
		public int compare(BeatData beat)
		{
			String name = this.getName();
			String nameOther = beat.getName();
			
			if (name == null)
				return 1;
			
			if (nameOther == null)
				return -1;
			
			return name.compareToIgnoreCase(nameOther);
		}
	}
	
	/**
	 * For non-null names, addBeat keeps this sorted by BeatData.compare and holds at most one
	 * entry per case-insensitive name.
	 */
	private ArrayList<BeatData> _data = new ArrayList<BeatData>();
	
	/**
	 * Line prefixes of the file format; the instrument prefixes include their padding spaces and
	 * must match exactly, because BeatReader tests them with startsWith.
	 */
	protected static final String CMD_SOUND = "Sound:";
	protected static final String CMD_NAME	= "Name:";
	protected static final String CMD_BAR	= "Bar:";
	protected static final String CMD_KICK	= "KICK  : ";
	protected static final String CMD_SNARE	= "SNARE : ";
	protected static final String CMD_RIDE 	= "RIDE  : ";
	protected static final String CMD_HIHAT	= "HI-HAT: ";
	protected static final String CMD_CRASH= "CRASH : ";
	
	/**
	 * Kit names written for kit sounds 0, 1 and 2; when reading, an unknown name maps back to 0.
	 */
	protected static final String SND_ROCK		= "ROCK";
	protected static final String SND_COUNTRY 	= "COUNTRY";
	protected static final String SND_DISCO		= "DISCO";
	

	
	/**
	 * Built-ins go in first, so a saved file with the same name replaces the loop of that entry
	 * rather than adding a second one.
	 */
	public void reload(Context context)
	{
		_data.clear();
		
		addPreloadedBeats();
		loadBeats(context);
	}
	
	/**
	 * The file name is null, so each entry gets a generated file name; saving an edited built-in
	 * writes to that name.
	 */
	public void addPreloadedBeats()
	{
		Player.EditLoop loop = null;
		
		loop = new Player.EditLoop(16, Player.LOOP1);
		loop.setName("Straight Rock");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP2);
		loop.setName("Shuffle");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP3);
		loop.setName("Rock 2");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP4);
		loop.setName("Hi-Hat click");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(12, Player.LOOP5);
		loop.setName("3/4 Rock");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP6);
		loop.setName("Crazy Breaks");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP7);
		loop.setName("Motown");
		addBeat(loop, null);
		
		loop = new Player.EditLoop(16, Player.LOOP8);
		loop.setName("Lazy Groove");
		addBeat(loop, null);
	}

	/**
	 * Each entry name in the folder is handed to loadBeat; any exception ends the scan quietly and
	 * keeps the beats added so far.
	 */
	public void loadBeats(Context context)
	{
		String folder = null;
		File folderFile = null;
		
		try {
			folder = getFilesFolder(context);
			
			if (folder != null)
			{
				folderFile = new File(folder);
			}
			else
			{
				folderFile = context.getFilesDir();
			}

			if (folderFile == null) return;
			if (folderFile.exists() == false) return;

			String[] files = folderFile.list();

			if (files == null) return;
			
			for (String file : files)
			{
				loadBeat(context, file);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * Feeds lines to a new BeatReader; the finalizeBar after the loop commits the last bar, since
	 * otherwise only a following "Bar:" line commits one. A file with no instrument rows yields no
	 * beat and is skipped. If the stream cannot be opened, building the reader fails and the catch
	 * skips the file.
	 */
	public void loadBeat(Context context, String fileName)
	{
		if (fileName == null) return;
		
		try {
			InputStream input = null;

			try {
				input = getStreamForLoad(context, fileName);
			} catch (IOException e) {
			}
			
			InputStreamReader isr = null;
		    BufferedReader reader = null;
		    
		    try {
		    	isr = new InputStreamReader(input);
				reader = new BufferedReader(isr);
				
				try {
					String line = null;
					
					line = reader.readLine();
					
					BeatReader br = new BeatReader();
					
					while (line != null)
					{
						br.handleLine(line);
						
						line = reader.readLine();
					}
					
					br.finalizeBar();
					
					if (br._beat != null)
					{
						addBeat(br._beat, fileName);
					}
				}
				finally
				{
					reader.close();
					isr.close();
				}
		    }
		    catch (Throwable e)
		    {
		    }
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * Reuses an existing entry with the same name so its stored file name is overwritten;
	 * otherwise a new entry with a generated file name is made. Returns false on any I/O failure,
	 * true once the file is written and the list reloaded.
	 */
	public boolean saveBeat(Context context, Player.EditLoop beat)
	{
		if (beat == null)
			return false;
		
		try {
			OutputStream os = null;
			BeatData data = null;
			
			int index = findBeatIndex(beat);
			
			if (index < 0)
			{
				data = new BeatData(beat);
			}
			else
			{
				data = _data.get(index);
				data._beat = beat;
				data.generateFileName();
			}
			
			// getStreamForSave removes any old file first, so the whole content is replaced.
			os = getStreamForSave(context, data.getFileName());
			
			if (os == null)
				return false;

			try {
				OutputStreamWriter wr = null;
				
				try {
					wr = new OutputStreamWriter(os);
					wr.write("\n");
					writeBeatData(wr, beat);
				}
				finally
				{
					try {
						wr.flush();
						wr.close();
					}
					finally {
						os.close();
					}
				}
			}
			catch (Throwable e)
			{
				return false;
			}
			
			// Reload the beats
			reload(context);
		}
		catch (Throwable e)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the name, then the kit, then the bars; a kit value other than 0, 1 or 2 is written as
	 * ROCK.
	 */
	private void writeBeatData(OutputStreamWriter wr, Player.EditLoop beat) throws IOException
	{
		// Write the name
		wr.write(CMD_NAME+beat.getName()+"\n");
		// Write an empty line
		wr.write("\n");
		// Write the sound
		String sound = SND_ROCK;
		switch (beat.getKitSound())
		{
		case 0:
			sound = SND_ROCK;
			break;
		case 1:
			sound = SND_COUNTRY;
			break;
		case 2:
			sound = SND_DISCO;
			break;
		}
		wr.write(CMD_SOUND+sound+"\n");
		// Write an empty line
		wr.write("\n");
		
		// With an intro, bar 0 is written as "intro" and the rest keep their index;
		// without one, bars are numbered from 1
		int start = 1;
		int cur =  0;
		String barName = null;
		
		if (beat.hasIntro())
		{
			writeTakt(wr, beat.getTakt(0), "intro");
		}
		else
		{
			start = 0;
			cur = 1;
		}

		// Example with 3 bars: with an intro they are written as "intro", "1", "2"; without one,
		// as "1", "2", "3".
		for (int i = start, len = beat.getTaktsCount(); i < len; i++)
		{
			barName = ""+(i+cur);
			writeTakt(wr, beat.getTakt(i), barName);
		}
	}
	
	private void writeTakt(OutputStreamWriter wr, Player.EditTakt bar, String barName) throws IOException
	{
		// Sample indices: 0 hi-hat, 1 ride, 2 snare, 3 kick, 4 crash

		if (bar == null) return;
		
		if (barName == null)
			barName = "";
		
		// Write the name of the bar
		wr.write(CMD_BAR+barName+"\n");

		// Each row gets one entry per step, and the reader sizes the bar from the length of the
		// first row it reads.
		int barLen = bar._taktLen;
		String line = null;
		int value = 0;
		
		// KICK
		line = CMD_KICK;
		// A zero becomes '-', any other value its decimal digits; for example, value 1 on steps 0
		// and 8 of a 16-step bar gives "KICK  : 1-------1-------".
		for (int i = 0; i < barLen; i++)
		{
			value = bar.getSampleVlue(i, 3);
			
			if (value == 0)
				line += "-";
			else
				line += value;
		}
		wr.write(line+"\n");
		
		// SNARE
		line = CMD_SNARE;
		for (int i = 0; i < barLen; i++)
		{
			value = bar.getSampleVlue(i, 2);
			
			if (value == 0)
				line += "-";
			else
				line += value;
		}
		wr.write(line+"\n");
		
		// RIDE
		line = CMD_RIDE;
		for (int i = 0; i < barLen; i++)
		{
			value = bar.getSampleVlue(i, 1);
			
			if (value == 0)
				line += "-";
			else
				line += value;
		}
		wr.write(line+"\n");
		
		// HIHAT
		line = CMD_HIHAT;
		for (int i = 0; i < barLen; i++)
		{
			value = bar.getSampleVlue(i, 0);
			
			if (value == 0)
				line += "-";
			else
				line += value;
		}
		wr.write(line+"\n");

		// CRASH
		line = CMD_CRASH;
		for (int i = 0; i < barLen; i++)
		{
			value = bar.getSampleVlue(i, 4);
			
			if (value == 0)
				line += "-";
			else
				line += value;
		}
		wr.write(line+"\n");
		
		// Write an empty line
		wr.write("\n");
	}
	
	/**
	 * Linear scan for the first entry whose name matches case-insensitively; returns -1 for no
	 * match or on any exception.
	 */
	public int findBeatIndex(Player.EditLoop beat)
	{
		if (beat == null)
			return -1;
		
		try {
			BeatData data = new BeatData(beat);
			
			for (int i = 0, len = _data.size(); i < len; i++)
			{
				BeatData b = _data.get(i);
				
				if (b == null)
					continue;
				
				if (b.compare(data) == 0)
				{
					return i;
				}
			}
		}
		catch (Throwable e)
		{
		}
		
		return -1;
	}
	
	/**
	 * Scans the sorted list for the first entry that sorts after the new one and inserts there, or
	 * appends at the end. For example, adding "Rock 2" to ["Motown", "Shuffle"] compares "Motown"
	 * (less) and then "Shuffle" (greater), so it goes in at index 1.
	 */
	public void addBeat(Player.EditLoop beat, String fileName)
	{
		if (beat == null)
			return;
		
		try {
			BeatData data = new BeatData(beat);
			
			if (fileName != null)
			{
				data.setFileName(fileName);
			}
			
			int index = -1;
			int cmp = 0;
			
			for (int i = 0, len = _data.size(); i < len; i++)
			{
				BeatData b = _data.get(i);
				
				if (b == null)
					continue;
				
				cmp = b.compare(data);
				
				// A matching name keeps its position and stored name and only takes the new loop,
				// plus the file name when one is given.
				if (cmp == 0)
				{
					b._beat = data._beat;
					
					if (fileName != null)
					{
						b.setFileName(fileName);
					}
					
					return;
				}

				if (cmp > 0)
				{
					// Place the beat here
					index = i;
					break;
				}
			}
			
			if (index < 0)
			{
				_data.add(data);
			}
			else
			{
				_data.add(index, data);
			}
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * Returns null, not an exception, for an index out of range.
	 */
	public Player.EditLoop getBeat(int index)
	{
		if (index < 0)
			return null;
		
		if (_data == null)
			return null;
		
		if (index >= _data.size())
			return null;
		
		BeatData data = _data.get(index);
		
		if (data == null)
			return null;
		
		return data._beat;
	}
	
	public int getBeatsCount()
	{
		if (_data == null)
			return 0;
		
		return _data.size();
	}
	
	/**
	 * Returns "" for an index out of range; an entry with a null name still yields null.
	 */
	public String getBeatName(int index)
	{
		if (index < 0)
			return "";
		
		if (_data == null)
			return "";
		
		if (index >= _data.size())
			return "";
		
		BeatData data = _data.get(index);
		
		if (data == null)
			return "";
		
		return data.getName();
	}

	/**
	 * Unlike compare, the name is matched case-sensitively, and the file name comes from the first
	 * match.
	 */
	public void removeBeat(Context context, String beatName)
	{
		if (beatName == null)
			return;
		
		try {
			String fileName = null;
			for (int i = 0, len = _data.size(); i < len; i++)
			{
				BeatData b = _data.get(i);
				
				if (b == null)
					continue;
				
				if (beatName.compareTo(b.getName()) == 0)
				{
					fileName = b.getFileName();
					break;
				}
			}

			if (fileName == null)
				return;

			String path = getFilePath(context, fileName);
			
			// Built-ins that were never saved have no file, so nothing is deleted and reload puts
			// them back.
			File file = (path != null) ? new File(path) : context.getFileStreamPath(fileName);
			if (file.exists())
				file.delete();
			
			reload(context);
		}
		catch (Throwable e)
		{
		}
	}
	
	/**
	 * null means external storage is not mounted, and callers then use internal storage.
	 */
	private String getFilePath(Context context, String fileName)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			String path = context.getExternalFilesDir(null).getAbsolutePath() + "/";
			return path + fileName;
		}
		
		return null;
	}

	/**
	 * The path ends in a slash; null when storage is not mounted or the lookup throws.
	 */
	private String getFilesFolder(Context context)
	{
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				String path = context.getExternalFilesDir(null).getAbsolutePath() + "/";
				return path;
			}
		}
		catch (Throwable e)
		{
		}
		
		return null;
	}
	
	/**
	 * Uses the external file when it exists; otherwise falls back to internal storage, where
	 * openFileInput throws FileNotFoundException if the file is absent.
	 */
	private InputStream getStreamForLoad(Context context, String fileName) throws IOException
	{
		InputStream stream = null;
		String path = getFilePath(context, fileName);
		
		if (path != null)
		{
			File file = new File(path);
			
			if (file.exists())
			{
				file.createNewFile();
				
				stream = new FileInputStream(file);
			}
			else
			{
				stream = context.openFileInput(fileName);
			}
		}
		else
		{
			stream = context.openFileInput(fileName);
		}
		
		return stream;
	}
	
	/**
	 * On external storage an existing file is deleted and recreated before writing; on internal
	 * storage a failure of deleteFile is ignored, and MODE_PRIVATE opens the file for a fresh
	 * write.
	 */
	private OutputStream getStreamForSave(Context context, String fileName) throws IOException
	{
		OutputStream os = null;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			String path = context.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;

			File file = new File(path);
			if (file.exists())
			{
				file.delete();
			}
			
			file.createNewFile();
			
			os = new FileOutputStream(file);
		}
		else
		{
			try {
				context.deleteFile(fileName);
			}
			catch (Throwable e)
			{
			}

			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		}
		
		return os;
	}
	
	//*********************************************************************************************
	// Beat
	//*********************************************************************************************
	
	protected static class BeatReader
	{
		protected int 			_taktLen = 16;
		protected boolean 		_taktLenSet = false;
		/**
		 * Created at the first committed bar and sized by that bar's step count; Name and Sound
		 * lines must come before the first bar to be applied.
		 */
		protected Player.EditLoop	_beat = null;
		
		protected int[] 		_values = new int[16];
		/**
		 * Starts in BASE and switches to BAR at the first "Bar:" line, staying there for the rest
		 * of the file.
		 */
		protected int			_state = BASE;
		protected Player.EditTakt 	_takt = null;
		
		protected String 		_name = null;
		protected String 		_sound = null;
		protected String 		_barName = null;
		
		public void handleLine(String line)
		{
			if (line == null)
				return;
			
			switch (_state)
			{
			case BASE:
				handleBaseLine(line);
				break;

			case BAR:
				handleBarLine(line);
				break;
			}
		}
		
		/**
		 * A Sound line also falls through to the Bar test, which it cannot match.
		 */
		protected void handleBaseLine(String line)
		{
			if (line.startsWith(CMD_NAME))
			{
				_name = line.substring(CMD_NAME.length(), line.length());
				_name = _name.trim();
				return;
			}
			
			if (line.startsWith(CMD_SOUND))
			{
				_sound = line.substring(CMD_SOUND.length(), line.length());
				_sound = _sound.trim();
			}
			
			if (line.startsWith(CMD_BAR))
			{
				_state = BAR;
				handleBarLine(line);
				return;
			}
		}
		
		/**
		 * The first commit creates the loop. A bar whose label starts with "i", such as "intro",
		 * becomes the intro; any other bar is appended in file order, so numeric labels do not set
		 * the position.
		 */
		protected void finalizeBar()
		{
			if (_takt != null)
			{
				if (_beat == null)
				{
					_beat = new Player.EditLoop(_takt.getStepsCount());
					_beat.setName(_name);
					
					if (_sound != null)
					{
						int kitSound = 0;
						
						if (_sound.compareTo(SND_ROCK) == 0)
							kitSound = 0;
						else if (_sound.compareTo(SND_COUNTRY) == 0)
							kitSound = 1;
						else if (_sound.compareTo(SND_DISCO) == 0)
							kitSound = 2;
						else
							kitSound = 0;
						
						_beat.setKitSound(kitSound);
					}
				}
				
				if (_barName.startsWith("i"))
				{
					_beat.addIntro(_takt);
				}
				else
				{
					_beat.addTakt(_takt);
				}
			}
			
			_takt = null;
		}
		
		/**
		 * A "Bar:" line commits the previous bar and records the new label. An instrument row has
		 * its prefix cut and is trimmed. The first row of a bar sets its step count; for example
		 * "HI-HAT: 1-1-" creates a 4-step bar with hi-hat value 1 on steps 0 and 2. Lines that
		 * match no prefix, such as blank lines, are ignored.
		 */
		protected void handleBarLine(String line)
		{
			if (line.startsWith(CMD_BAR))
			{
				finalizeBar();
				_barName = line.substring(CMD_BAR.length(), line.length());
				return;
			}
		
			int sampleType = -1;
			
			if (line.startsWith(CMD_KICK))
			{
				line = line.substring(CMD_KICK.length(), line.length());
				line = line.trim();
				sampleType = 3;
			}
			else if (line.startsWith(CMD_SNARE))
			{
				line = line.substring(CMD_SNARE.length(), line.length());
				line = line.trim();
				sampleType = 2;
			}
			else if (line.startsWith(CMD_RIDE))
			{
				line = line.substring(CMD_RIDE.length(), line.length());
				line = line.trim();
				sampleType = 1;
			}
			else if (line.startsWith(CMD_HIHAT))
			{
				line = line.substring(CMD_HIHAT.length(), line.length());
				line = line.trim();
				sampleType = 0;
			}
			else if (line.startsWith(CMD_CRASH))
			{
				line = line.substring(CMD_CRASH.length(), line.length());
				line = line.trim();
				sampleType = 4;
			}
			
			if (sampleType < 0)
				return;
			
			if (_takt == null)
			{
				int len = line.length();
				
				_takt = new Player.EditTakt(len);
			}
			
			for (int i = 0, len = line.length(); i < len; i++)
			{
				int value = this.getValueByChar(line.charAt(i));
				
				_takt.setSample(i, sampleType, value);
			}
		}
		
		/**
		 * Only the digits 1 to 4 carry a value; '-' and any other character give 0.
		 */
		private int getValueByChar(char ch)
		{
			if (ch == '-')
				return 0;
			if (ch == '1')
				return 1;
			if (ch == '2')
				return 2;
			if (ch == '3')
				return 3;
			if (ch == '4')
				return 4;
			
			return 0;
		}
		
		protected static final int BASE = 0;
		protected static final int BAR = 1;
	}

}
