/*
 * Parses a text manifest into flat parallel arrays indexed by album and by global frame number,
 * then answers lookups by byte offset. setManifest must run first: it clears everything, calls
 * parse and, when albums were found, allocates the memo table. lookup tries the memo slot for the
 * start offset, falls back to search over each album's offset range, then crops that album's
 * lazily loaded sheet using geom. Counters feed stats().
 */
package org.welrerio.msp.lcdui;

/**
 * 图集缓存：按 manifest 把帧字节区间映射到图集 sheet.png 中的子区域。
 *
 * <p>
 * 命中时只加载一次对应的 sheet，并按记录的几何创建子图；任何异常都会使整个缓存失效
 * （{@code albums=0}），之后 {@link #lookup} 一律返回 null。
 */
final class AtlasCache
{

	private static String[] sheetName; // 各 album 的 sheet.png 资源名
	private static int[] frameCount; // 各 album 的帧数
	private static int[] boundsStart; // 各 album 在 bounds[] 中的起点
	private static int[] bounds; // 按 album 顺序交织存放的 startPos,endPos
	private static int[] geom; // 各帧的 x,y,w,h
	private static long[] fingerprints; // 各帧的 64 位指纹
	/**
	 * Zero means disabled, so lookup returns null at once; a setManifest failure and any lookup
	 * exception both set it back to zero.
	 */
	private static int albums = 0;
	private static int totalFrames = 0;
	private static int cacheHits = 0;
	private static int cacheMiss = 0;
	private static int decodeSaved = 0; // 因共用 sheet 而省下的解码次数
	private static String manifest;

	// 按起始偏移散列的小型直接映射表，记住最近命中的帧号。
	private static final int MEMO_BITS = 8;
	/**
	 * The table has 256 slots, each holding an offset, the fingerprint of its bytes and the frame
	 * number; -1 in memoFrame marks an empty slot.
	 */
	private static final int MEMO_SIZE = 1 << MEMO_BITS;
	private static int[] memoOff;
	private static long[] memoFp;
	private static int[] memoFrame;

	// 各 album 的 sheet 图，首次命中时加载。
	private static javax.microedition.lcdui.Image[] sheets;

	private AtlasCache()
	{
	}

	static void setManifest( String m )
	{
		manifest = m;
		albums = 0;
		totalFrames = 0;
		cacheHits = 0;
		cacheMiss = 0;
		decodeSaved = 0;
		sheetName = null;
		frameCount = null;
		boundsStart = null;
		bounds = null;
		geom = null;
		fingerprints = null;
		memoOff = null;
		memoFp = null;
		memoFrame = null;
		sheets = null;
		// A null manifest leaves every array null and albums at zero, so the cache stays off.
		if ( m == null )
			return;
		try
		{
			parse( m );
		}
		catch ( Exception e )
		{
			// parse publishes its arrays only at its end, so a parse exception leaves them all
			// null.
			albums = 0;
		}
		if ( albums > 0 )
		{
			memoOff = new int[MEMO_SIZE];
			memoFp = new long[MEMO_SIZE];
			memoFrame = new int[MEMO_SIZE];
			for ( int i = 0; i < MEMO_SIZE; i++ )
			{
				memoOff[i] = -1;
				memoFp[i] = 0L;
				memoFrame[i] = -1;
			}
		}
	}

	// 每行: 名称,起止偏移列表|各帧几何(以 ';' 分段, 空格分隔)|各帧指纹(以 ';' 分段, 16 位十六进制)
	private static void parse( String m )
	{
		int len = m.length();
		int a = 0;
		int total = 0;
		int pos = 0;
		// The first pass only counts albums and frames to size the arrays. For example,
		// "hero,0,40,40,90|..." has 3 commas after the name, giving 4 offsets and 2 frames.
		while ( pos < len )
		{
			int nl = m.indexOf( '\n', pos );
			if ( nl < 0 )
				nl = len;
			String line = m.substring( pos, nl ).trim();
			pos = nl + 1;
			if ( line.length() == 0 )
				continue;
			int p1 = line.indexOf( '|' );
			if ( p1 < 0 )
				continue;
			int p0 = line.indexOf( ',' );
			if ( p0 < 0 || p0 > p1 )
				continue;
			int sep = 0;
			for ( int k = p0 + 1; k < p1; k++ )
				if ( line.charAt( k ) == ',' )
					sep++;
			// sep commas separate sep + 1 offsets, two to a frame, as the second pass reads them.
			if ( sep < 1 )
				continue;
			a++;
			total += ( sep + 1 ) / 2;
		}
		if ( a == 0 || total == 0 )
			return;
		String[] sn = new String[a];
		int[] fc = new int[a];
		int[] bstart = new int[a];
		int[] bnds = new int[total * 2];
		int[] gm = new int[total * 4];
		long[] fpv = new long[total];
		int ai = 0;
		int gi = 0;
		pos = 0;
		// This pass also needs a second '|'. Lines skipped here were counted above, so the arrays
		// may be larger than albums and totalFrames.
		while ( pos < len && ai < a )
		{
			int nl = m.indexOf( '\n', pos );
			if ( nl < 0 )
				nl = len;
			String line = m.substring( pos, nl ).trim();
			pos = nl + 1;
			if ( line.length() == 0 )
				continue;
			int p1 = line.indexOf( '|' );
			if ( p1 < 0 )
				continue;
			int p2 = line.indexOf( '|', p1 + 1 );
			if ( p2 < 0 )
				continue;
			int p0 = line.indexOf( ',' );
			if ( p0 < 0 || p0 > p1 )
				continue;
			int[] offsets = parseInts( line, p0 + 1, p1, ',' );
			int k = offsets.length / 2;
			if ( k == 0 )
				continue;
			sn[ai] = "atlas/" + line.substring( 0, p0 ) + ".sheet.png";
			fc[ai] = k;
			// Stores twice the global index of the album's first frame, which is the position of
			// its first start offset in bounds.
			bstart[ai] = gi * 2;
			for ( int i = 0; i < offsets.length; i++ )
				if ( gi * 2 + i < bnds.length )
					bnds[gi * 2 + i] = offsets[i];
			for ( int i = 0; i < k; i++ )
			{
				// A segment that fails to yield four numbers leaves that frame's geometry at
				// 0,0,0,0.
				int[] q = parseQuad( line, p1 + 1, i );
				if ( q != null )
				{
					gm[( gi + i ) * 4] = q[0];
					gm[( gi + i ) * 4 + 1] = q[1];
					gm[( gi + i ) * 4 + 2] = q[2];
					gm[( gi + i ) * 4 + 3] = q[3];
				}
			}
			int p = p2 + 1;
			for ( int i = 0; i < k; i++ )
			{
				int semi = line.indexOf( ';', p );
				int e = semi < 0 ? line.length() : semi;
				fpv[gi + i] = parseHex64( line, p, e );
				p = e + 1;
			}
			gi += k;
			ai++;
		}
		sheetName = sn;
		frameCount = fc;
		boundsStart = bstart;
		bounds = bnds;
		geom = gm;
		fingerprints = fpv;
		albums = ai;
		totalFrames = gi;
	}

	private static int[] parseInts( String m, int from, int to, char sep )
	{
		// Sizes the result by counting separators, then parses each trimmed segment. An empty or
		// non-numeric segment throws NumberFormatException, which setManifest turns into albums=0.
		int n = 1;
		for ( int i = from; i < to; i++ )
			if ( m.charAt( i ) == sep )
				n++;
		int[] r = new int[n];
		int ri = 0;
		int last = from;
		for ( int i = from; i <= to; i++ )
		{
			if ( i == to || m.charAt( i ) == sep )
			{
				r[ri++] = Integer.parseInt( m.substring( last, i ).trim() );
				last = i + 1;
			}
		}
		return r;
	}

	// 第 idx 个 x y w h（以 ';' 分段）。
	private static int[] parseQuad( String m, int from, int idx )
	{
		// Skips idx semicolons, then splits the segment up to the next ';' (or the line end) on
		// spaces. Returns null unless four numbers were read.
		int pos = from;
		for ( int i = 0; i < idx; i++ )
		{
			int semi = m.indexOf( ';', pos );
			if ( semi < 0 )
				return null;
			pos = semi + 1;
		}
		int semi = m.indexOf( ';', pos );
		int e = semi < 0 ? m.length() : semi;
		int[] out = new int[4];
		int n = 0;
		int last = pos;
		for ( int i = pos; i <= e && n < 4; i++ )
		{
			if ( i == e || m.charAt( i ) == ' ' )
			{
				String t = m.substring( last, i ).trim();
				if ( t.length() > 0 )
					out[n++] = Integer.parseInt( t );
				last = i + 1;
			}
		}
		return n == 4 ? out : null;
	}

	private static long parseHex64( String m, int from, int to )
	{
		// Anything other than exactly 16 hex digits yields 1L rather than a parsed value.
		if ( to - from != 16 )
			return 1L;
		long v = 0L;
		for ( int i = from; i < to; i++ )
		{
			char c = m.charAt( i );
			int d;
			if ( c >= '0' && c <= '9' )
				d = c - '0';
			else if ( c >= 'a' && c <= 'f' )
				d = c - 'a' + 10;
			else if ( c >= 'A' && c <= 'F' )
				d = c - 'A' + 10;
			else
				return 1L;
			v = ( v << 4 ) | d;
		}
		return v;
	}

	/**
	 * 按帧在字节数组中的起始偏移查找图集中的对应子图；未命中返回 null。
	 */
	static javax.microedition.lcdui.Image lookup( byte[] frame, int start, int end )
	{
		if ( manifest == null || albums == 0 || frame == null || start < 0 || start >= frame.length )
			return null;
		try
		{
		if ( memoFrame == null )
		{
			cacheMiss++;
			return null;
		}
			// Multiplies the offset by a fixed 64-bit constant and keeps the top MEMO_BITS bits,
			// so slot always lies in 0..255.
			int slot = ( int ) ( -7046029254386353131L * start >>> ( 64 - MEMO_BITS ) );
			int fi = -1;
			// A memo hit still rehashes the current bytes up to the frame's end, so changed bytes
			// at the same offset fall through to search.
			if ( memoFrame[slot] != -1 && memoOff[slot] == start )
			{
				long fpm = fingerprint64( frame, start, frameEndOf( memoFrame[slot] ) - start );
				if ( fpm == memoFp[slot] )
					fi = memoFrame[slot];
			}
			if ( fi < 0 )
			{
				fi = search( frame, start );
				if ( fi >= 0 )
					memoPut( slot, start, fingerprint64( frame, start, frameEndOf( fi ) - start ), fi );
			}
		if ( fi < 0 )
		{
			cacheMiss++;
			return null;
		}
		int ai = albumOfFrame( fi );
		if ( ai < 0 )
		{
			cacheMiss++;
			return null;
		}
		if ( sheets == null )
			sheets = new javax.microedition.lcdui.Image[albums];
		if ( sheets[ai] == null )
		{
			// 每个 album 的 sheet 只加载一次，之后的命中都从同一张图截取。
			javax.microedition.lcdui.Image sh = javax.microedition.lcdui.Image.createImage( sheetName[ai] );
			if ( sh == null )
			{
				cacheMiss++;
				return null;
			}
			sheets[ai] = sh;
			// Counts every other frame of the album as a decode avoided, so a 5-frame album adds 4
			// on its first load.
			decodeSaved += frameCount[ai] - 1;
		}
			int g = fi * 4;
			cacheHits++;
			// Creation throws if the rectangle has zero size or extends past the sheet, and the
			// catch below then disables the whole cache.
			return javax.microedition.lcdui.Image.createImage( sheets[ai], geom[g], geom[g + 1], geom[g + 2],
					geom[g + 3], 0 );
		}
		catch ( Exception ex )
		{
			// 出现任何异常即让整个缓存失效。
			albums = 0;
			// Only albums, manifest and sheets are reset; the other arrays remain until the next
			// setManifest.
			manifest = null;
			sheets = null;
			return null;
		}
	}

	private static void memoPut( int slot, int off, long fp, int frame )
	{
		memoOff[slot] = off;
		memoFp[slot] = fp;
		memoFrame[slot] = frame;
	}

	private static int frameIndex( int ai, int start )
	{
		// Linearly scans the album's start offsets; the result adds i to the album's first global
		// frame number.
		int off = boundsStart[ai];
		for ( int i = 0; i < frameCount[ai]; i++ )
			if ( bounds[off + i * 2] == start )
				return ( boundsStart[ai] / 2 ) + i;
		return -1;
	}

	private static int albumOfFrame( int fi )
	{
		for ( int a = 0; a < albums; a++ )
		{
			int g = boundsStart[a] / 2;
			if ( fi >= g && fi < g + frameCount[a] )
				return a;
		}
		return -1;
	}

	// 由全局帧号取 endPos。
	private static int frameEndOf( int fi )
	{
		return bounds[fi * 2 + 1];
	}

	// 在各 album 的区间内找起始偏移相同且指纹一致的帧。
	private static int search( byte[] m, int start )
	{
		for ( int a = 0; a < albums; a++ )
		{
			int s = boundsStart[a];
			// e is the end offset of the album's last frame, so the range tested is from the first
			// start up to but not including the last end.
			int e = bounds[s + frameCount[a] * 2 - 1];
			if ( start >= bounds[s] && start < e )
			{
				int fi = frameIndex( a, start );
				if ( fi < 0 )
					continue;
				long fp = fingerprint64( m, start, bounds[fi * 2 + 1] - start );
				if ( fp == fingerprints[fi] )
					return fi;
			}
		}
		return -1;
	}

	// FNV-1a 64。
	private static long fingerprint64( byte[] m, int start, int len )
	{
		long h = 0xcbf29ce484222325L;
		// The length is clamped to the bytes present from start and floored at zero. For example,
		// a 100-byte array with start 90 and len 20 hashes 10 bytes, and an empty range returns
		// the starting basis.
		int avail = m.length - start;
		if ( len > avail )
			len = avail;
		if ( len < 0 )
			len = 0;
		for ( int i = 0; i < len; i++ )
		{
			h = ( h ^ ( m[start + i] & 0xFF ) ) * 0x100000001b3L;
		}
		return h;
	}

	static String stats()
	{
		return "albums=" + albums + " frames=" + totalFrames + " hit=" + cacheHits + " miss=" + cacheMiss
				+ " savedDecodes=" + decodeSaved;
	}

}
