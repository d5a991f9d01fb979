/*
 * Stores string settings on one line of the config file from FileLocator, as entries each ended by
 * a semicolon, such as a=1;b=2;. When FileLocator gives null, writeProperty does nothing and
 * readProperty returns null. writeProperty is synchronized and rewrites the whole line.
 * readProperty returns the value, or null when the file is empty or unreadable or lacks the key.
 */
package com.telnetec.ads;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PropertyStore
{
	/**
	 * @param key
	 * @param value
	 */
	public synchronized static void writeProperty(String key, String value)
	{
		try
		{
			File confFile = FileLocator.getFile(AdConfig2.configFileName);
			if (confFile == null)
			{
				return;
			}

			// 读取
			String config = null;
			// Only the first line is read, and an empty file skips reading altogether.
			if (confFile.length() > 0)
			{
				FileReader reader = new FileReader(confFile);
				BufferedReader br = new BufferedReader(reader);
				try
				{
					config = br.readLine();
				}
				catch (OutOfMemoryError err)
				{
					config = null;
				}

				br.close();
				reader.close();
			}

			if (config == null || "".equals(config))
			{
				config = key + "=" + value + ";";
			}
			else
			{
				// a whole entry "key=", so a longer key that holds key is no match
				int index = (";" + config).indexOf(";" + key + "=");
				if (index != -1)
				{
					// With config a=1;b=2; and key b, the search in ;a=1;b=2; finds ;b= at 4,
					// which is where b=2 starts in config; cutting to the next semicolon at 7
					// gives b=2.
					String keyAndValue = config.substring(index,
					                                      config.indexOf(";",
					                                                     index));

					String currValue = keyAndValue.substring(keyAndValue
					                                         .indexOf("=") + 1);
					// An unchanged value returns without rewriting the file.
					if (currValue.equals(value))
						// 值并没有改变,不往下处理
					{
						return;
					}

					String updateToString = keyAndValue.substring(0,
					                                              keyAndValue.indexOf("=") + 1) + value;
					// Continuing the example with value 5, this joins a=1; with b=5 and the rest,
					// which is ;, giving a=1;b=5;.
					config = config.substring(0, index) + updateToString
					         + config.substring(index + keyAndValue.length());
				}
				else
				{
					// New keys are appended at the end, keeping the closing semicolon that the
					// lookup relies on.
					config += key + "=" + value + ";";
				}
			}

			// 写入
			FileWriter writer = new FileWriter(confFile);
			// The FileWriter has already truncated the file, so config must carry every entry.
			BufferedWriter bw = new BufferedWriter(writer);

			bw.write(config);
			bw.flush();

			bw.close();
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable t)
		{
		}
	}

	public static String readProperty(String key)
	{
		String result = null;
		FileReader reader = null;
		BufferedReader br = null;
		try
		{
			File confFile = FileLocator.getFile(AdConfig2.configFileName);
			if (confFile == null || confFile.length() <= 0)
			{
				return result;
			}

			reader = new FileReader(confFile);
			br = new BufferedReader(reader);

			String config = null;
			try
			{
				config = br.readLine();
			}
			catch (OutOfMemoryError e)
			{
			}

			if (AdUtil.isValid(config))
			{
				// a whole entry "key=", as in writeProperty
				int index = (";" + config).indexOf(";" + key + "=");
				if (index != -1)
				{
					String keyAndValue = config.substring(index,
					                                      config.indexOf(";",
					                                                     index));

					// The value is everything after the first =, so it may itself contain = but
					// never a semicolon.
					String value = keyAndValue.substring(keyAndValue.indexOf("=") + 1);
					return value;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}
}
