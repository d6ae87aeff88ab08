package com.dralatec.traceback.attribution;

import android.view.View;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class AdDisplayEvent
{
	private String adId;

	public AdDisplayEvent(String id)
	{
		adId = id;
	}

	protected final void reportAdDisplayed(final View view)
	{
		LogUtils.LogDebug(decodeString("", (byte)26, 25).intern(), decodeString("", (byte)69, 12).intern());

		LocalEventManager.post(
			LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString("", (byte)120, 1).intern() + adId,
			new JSONObject(),
			view
		);
	}

	private static char[] keyChars = {

	};

	private static char mask = '\u0005';

	private static int flag = 1;

	private static String decodeString(String s, byte b, int c)
	{
		char[] strChars;
		switch((flag + 23) % 2 == 0 ? 0 : 1)
		{
			case 1:
				strChars = s.toCharArray();
				break;

			default:
				strChars = s.toCharArray();
				break;
		}

		char[] s_chars = (char[])strChars;
		char[] m_chars = keyChars;
		char _m = mask;
		char[] dec = new char[c];

		switch(c % 2 == 0 ? 31 : 82)
		{
			case 31:
				break;

			default:
				c--;  dec[c] = (char)(s_chars[c] - b);
				break;
		}

		switch(c <= 1 ? 1 : 0)
		{
			case 1:
				return new String(dec);

			default:

				for(int i = 0; i < c; i=i+2)

				{

					switch(s_chars[i] != s_chars[i+1] ? 24 : 18)
					{
						case 24:

							int as = s_chars[i]/_m, aw = s_chars[i]%_m, bs= s_chars[i+1]/_m, bw = s_chars[i+1]%_m;
							switch(aw != bw ? 57 : 65)
							{
								case 65:
									int an = (as + _m - 1) % _m, bn = (bs + _m - 1) % _m;
									dec[i] = m_chars[aw + an*_m];
									dec[i+1] = m_chars[bw + bn*_m];
									break;

								default:
									switch(as != bs ? 0 : 1)
									{
										case 1:
											int ae = (aw + _m - 1) % _m, be = (bw + _m - 1) % _m;
											dec[i] = m_chars[ae + as *_m];
											dec[i+1] = m_chars[be + bs*_m];
											break;

										default:
											dec[i] = m_chars[as*_m + bw];
											dec[i+1] = m_chars[aw + bs*_m];
											break;
									}
									break;
							}
							break;

						default:
							dec[i] = (char)(s_chars[i] - b);
							dec[i+1] = (char)(s_chars[i+1] - b);
							break;
					}
				}
				return new String(dec);
		}


	}
}
