import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's records in one record store, in the order loadRecords writes them on the first run:
 * 1 the highest level the level game has unlocked, 2 the arcade game's best level, 3 to 62 one
 * row of five scores per level slot (the first is the slot's best), 63 the third record. Levels
 * are kept as decimal text, scores as ints.
 */
public class SaveStore
{
	private static final String NAME = "records";
	private static final int UNLOCKED = 1;
	private static final int ARCADE_BEST = 2;
	private static final int FIRST_SCORES = 3;
	private RecordStore store;

	/**
	 * Opens the store again after close, so the records can still be read and written.
	 */
	private RecordStore open() throws RecordStoreException
	{
		if (store == null)
		{
			store = RecordStore.openRecordStore(NAME, true);
		}
		return store;
	}

	int size()
	{
		try
		{
			return open().getNumRecords();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	void close()
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
		store = null;
	}

	void putFirst(String value)
	{
		add(value.getBytes());
	}

	void putSecond(String value)
	{
		add(value.getBytes());
	}

	void putThird(String value)
	{
		add(value.getBytes());
	}

	void putScores(int[] scores)
	{
		try
		{
			add(toBytes(scores));
		}
		catch (IOException e)
		{
		}
	}

	int getStars()
	{
		return readNumber(UNLOCKED);
	}

	int loadUserMode()
	{
		return readNumber(UNLOCKED);
	}

	void saveUserMode(String level)
	{
		set(UNLOCKED, level.getBytes());
	}

	int loadGameMode()
	{
		return readNumber(ARCADE_BEST);
	}

	void saveGameMode(String level)
	{
		set(ARCADE_BEST, level.getBytes());
	}

	int getScore(int index)
	{
		try
		{
			return new DataInputStream(new ByteArrayInputStream(
					open().getRecord(FIRST_SCORES + index))).readInt();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	void saveUserScores(int score, int index)
	{
		int[] scores = new int[5];
		scores[0] = score;
		try
		{
			set(FIRST_SCORES + index, toBytes(scores));
		}
		catch (IOException e)
		{
		}
	}

	private int readNumber(int id)
	{
		try
		{
			return Integer.parseInt(new String(open().getRecord(id)));
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private void add(byte[] data)
	{
		try
		{
			open().addRecord(data, 0, data.length);
		}
		catch (Exception e)
		{
		}
	}

	private void set(int id, byte[] data)
	{
		try
		{
			open().setRecord(id, data, 0, data.length);
		}
		catch (Exception e)
		{
		}
	}

	private static byte[] toBytes(int[] values) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < values.length; i++)
		{
			out.writeInt(values[i]);
		}
		out.flush();
		return bytes.toByteArray();
	}
}
