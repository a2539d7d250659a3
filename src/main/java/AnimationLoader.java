/**
 * Parses an animation record from a byte array, starting at a given offset, into empty Track
 * objects and one int array per drawing step in frames. It returns the offset just past the record
 * so callers can keep reading. Compact mode reads 1-byte signed values where the full mode reads
 * 2-byte big-endian signed shorts, and the header and track entries are skipped without being
 * read. A type-1 step stores its type, two coordinates and two values from Decoder. Decoder works
 * from a nibble-split descriptor byte, a 4-byte packed int and one more byte; for example,
 * descriptor 0x32 gives 4 bits per separator and 2 separators. Any other step stores its type, an
 * opaque ARGB color and four values, which are unsigned in compact mode except for type 4. Passing
 * false to the constructor leaves both arrays null.
 */
public final class AnimationLoader {

	private Track[] tracks;
	
	int[][] frames;
	Stream stream;

	public AnimationLoader(boolean empty) {
		if (empty) {
			tracks = new Track[0];
			frames = new int[0][];
		}
	}


	public final int readChunks(byte[] buffer, int offset, boolean compact, boolean signed) {
		// Skip the header: 2 bytes in compact form, 4 bytes otherwise
		if (compact) {
			offset++;
			offset++;
		} else {
			offset++;
			offset++;
			offset++;
			offset++;
		}
		int trackCount = buffer[offset++] & 0xFF;
		tracks = new Track[trackCount];
		for (int ti = 0; ti < trackCount; ++ti) {
			// Skip the track entry: 1 byte plus four values of 1 or 2 bytes each
			offset++;
			if (compact) {
				offset++;
				offset++;
				offset++;
				offset++;
			} else {
				offset++;
				offset++;
				offset++;
				offset++;
				offset++;
				offset++;
				offset++;
				offset++;
			}
			tracks[ti] = new Track();
		}
		int numSteps = buffer[offset++] & 0xFF;
		frames = new int[numSteps][];
		int[] tmpCoords = new int[2];
		for (int step = 0; step < numSteps; ++step) {
			byte stepType = buffer[offset++];
			int[] readVertices;
			if (stepType == 1) {
				readVertices = new int[5];
				if (compact) {
					readVertices[1] = buffer[offset++];
					readVertices[2] = buffer[offset++];
				} else {
					readVertices[1] = (short) (buffer[offset++] << 8 | buffer[offset++] & 0xFF);
					readVertices[2] = (short) (buffer[offset++] << 8 | buffer[offset++] & 0xFF);
				}
				int readByte = buffer[offset++] & 0xFF;
				int bitsPerSep = (readByte >> 4) + 1;
				int numSeps = readByte & 0xF;
				int packed = buffer[offset++] << 24 | (buffer[offset++] & 0xFF) << 16
						| (buffer[offset++] & 0xFF) << 8 | buffer[offset++] & 0xFF;
				Decoder.decode(packed, buffer[offset++] & 0xFF, numSeps, bitsPerSep, signed,
						tmpCoords);
				readVertices[3] = tmpCoords[0];
				readVertices[4] = tmpCoords[1];
			} else {
				int color = 0xFF000000 | (buffer[offset++] & 0xFF) << 16 | (buffer[offset++] & 0xFF) << 8
						| buffer[offset++] & 0xFF;
				readVertices = new int[6];
				if (compact) {
					readVertices[2] = buffer[offset++];
					readVertices[3] = buffer[offset++];
					if (stepType == 4) {
						readVertices[4] = buffer[offset++];
						readVertices[5] = buffer[offset++];
					} else {
						readVertices[4] = buffer[offset++] & 0xFF;
						readVertices[5] = buffer[offset++] & 0xFF;
					}
				} else {
					for (int vi = 0; vi < 4; ++vi) {
						readVertices[vi + 2] = (short) (buffer[offset++] << 8 | buffer[offset++] & 0xFF);
					}
				}
				readVertices[1] = color;
			}
			readVertices[0] = stepType;
			frames[step] = readVertices;
		}
		return offset;
	}
}
