/*
 * Loads a sprite sheet in read(): a flag byte, a frame count, per-frame bound pairs when the flag
 * is 0, then a palette count and a palette row length. With rows, it keeps the PNG bytes and raw
 * palettes and decodes one Image per palette on demand through setPalette and injectPalette;
 * without rows, it decodes a single image. draw takes per-frame pairs from frameBounds and, for
 * the single image, a source position from altBounds.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	public boolean hasColors;
	private short frameCount;
	private short[] frameBounds;
	private short[] altBounds;

	private byte paletteCount;

	private short rowCount;
	public byte[] paletteData;
	public byte[] sheetData;
	public Image[] paletteImages;
	public Image[] frameImages;
	private int currentPalette;
	public Image singleImage;
	private boolean loaded;

	/**
	 * Reuses a cached image when one exists; once every palette has an Image, the raw palette and
	 * PNG bytes are dropped. Example: with 2 palettes, read builds image 0, and the first switch
	 * to 1 builds image 1 and frees both buffers.
	 */
	private void setPalette(int pallette)
	{
		if (this.rowCount <= 0) {
			return;
		}
		if (pallette == this.currentPalette) {
			return;
		}
		if ((pallette < 0) || (pallette >= this.paletteCount)) {
			throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
		}
		if (pallette != this.currentPalette)
		{
			this.currentPalette = pallette;
			this.singleImage = null;
			if (this.paletteImages[this.currentPalette] != null) {
				this.singleImage = this.paletteImages[this.currentPalette];
				return;
			}

			// The PNG buffer is patched in place, so it holds only the palette decoded last.
			injectPalette(this.sheetData, this.paletteData, this.currentPalette, this.rowCount);
			this.paletteImages[this.currentPalette] = (this.singleImage = Image.createImage(this.sheetData, 0, this.sheetData.length));
			for (int i = 0; i < this.paletteCount; i++) {
				if (this.paletteImages[i] == null) {
					return;
				}
			}
			this.paletteData = null;
			this.sheetData = null;
		}
	}

	// Finds the PLTE chunk of the PNG data, copies the selected palette into it and rewrites the chunk CRC
	private static void injectPalette(byte[] buffer, byte[] data, int index, int length) {
		// Starts after the 8-byte PNG signature. Each chunk is 4 length bytes, 4 type bytes, the
		// data and a 4-byte CRC, so a 13-byte IHDR at 8 moves seek to 33.
		int seek = 8;
		while (true) {
			int chunkLength = ((buffer[seek] & 0xFF) << 24) + ((buffer[(seek + 1)] & 0xFF) << 16) + ((buffer[(seek + 2)] & 0xFF) << 8) + (buffer[(seek + 3)] & 0xFF);

			if ((buffer[(seek + 4)] == 80) && (buffer[(seek + 4 + 1)] == 76) && (buffer[(seek + 4 + 2)] == 84) && (buffer[(seek + 4 + 3)] == 69))
			{
				// Copies chunkLength bytes from offset index * length, so index 2 with 48-byte
				// rows starts at 96; a palette row must therefore match the chunk length.
				System.arraycopy(data, index * length, buffer, seek + 4 + 4, chunkLength);
				// Adding 4 makes the CRC cover the type bytes as well as the data, as PNG
				// requires.
				chunkLength += 4;

				int t = -1;
				int n = seek + 4;
				int end = chunkLength + n;
				// The CRC-32 table is built once and shared by all sheets.
				if (crcTable == null) {
					crcTable = new int[256];
					for (int m = 0; m < 256; m++) {
						int c = m;
						for (int k = 0; k < 8; k++) {
							if ((c & 0x1) == 1)
								c = 0xEDB88320 ^ c >>> 1;
							else {
								c >>>= 1;
							}
						}
						crcTable[m] = c;
					}
				}
				while (n < end) {
					t = crcTable[((t ^ buffer[n]) & 0xFF)] ^ t >>> 8;

					n++;
				}
				// The CRC is complemented at the end, then written big-endian right after the
				// data.
				t = ~t;
				buffer[end] = (byte)((t & 0xFF000000) >> 24);
				buffer[(end + 1)] = (byte)((t & 0xFF0000) >> 16);
				buffer[(end + 2)] = (byte)((t & 0xFF00) >> 8);
				buffer[(end + 3)] = (byte)(t & 0xFF);
				return;
			}
			seek += chunkLength + 8 + 4;
		}
	}

	private static int[] crcTable;

	public final void copyFrom(SpriteSheet sheet, int palette)
	{
		// Only a sheet without its own bounds borrows the other sheet's arrays, which are shared
		// rather than copied.
		if (!this.hasColors) {
			this.frameBounds = sheet.frameBounds;
			this.altBounds = sheet.altBounds;
			setPalette(palette);
		}
	}

	public final void draw(Graphics g, int frameIndex, int x, int y, int flip)
	{
		short x1 = this.frameBounds[(frameIndex << 1)];
		short y1 = this.frameBounds[((frameIndex << 1) + 1)];
		if (this.singleImage == null) {
			Game2.drawRegion(g, this.frameImages[(frameIndex + this.frameCount * this.currentPalette)], 0, 0, x1, y1, x, y, 20, flip);
		} else {
			short srcX = this.altBounds[(frameIndex << 1)];
			short srcY = this.altBounds[((frameIndex << 1) + 1)];
			Game2.drawRegion(g, this.singleImage, srcX, srcY, x1, y1, x, y, 20, flip);
		}
	}

	public final int getFrameX(int frame) {
		return this.frameBounds[(frame << 1)];
	}

	public final int getFrameY(int frame) {
		return this.frameBounds[((frame << 1) + 1)];
	}

	public static SpriteSheet read(DataInputStream in)
	{
		SpriteSheet s = new SpriteSheet();
		try {
			s.hasColors = (in.readByte() == 0);

			s.frameCount = in.readShort();

			if (s.hasColors) {
				int i = 0;

				s.frameBounds = new short[s.frameCount << 1];
				for (i = 0; i < s.frameCount; i++) {
					s.frameBounds[(i << 1)] = in.readShort();
					s.frameBounds[((i << 1) + 1)] = in.readShort();
				}

				s.altBounds = new short[s.frameCount << 1];
				for (i = 0; i < s.frameCount; i++) {
					s.altBounds[(i << 1)] = in.readShort();
					s.altBounds[((i << 1) + 1)] = in.readShort();
				}
			}

			s.paletteCount = in.readByte();

			s.paletteImages = new Image[s.paletteCount];

			s.rowCount = in.readShort();
			byte[] imgData;
			if (s.rowCount > 0) {
				s.paletteData = new byte[s.paletteCount * s.rowCount];
				in.readFully(s.paletteData);

				s.sheetData = new byte[in.readInt()];
				in.readFully(s.sheetData);

				s.frameImages = new Image[s.frameCount * s.paletteCount];

				// Setting -1 keeps setPalette(0) from returning early as if palette 0 were already
				// set.
				s.currentPalette = -1;
				s.setPalette(0);
			} else {
				imgData = new byte[in.readInt()];
				in.readFully(imgData);

				s.singleImage = Image.createImage(imgData, 0, imgData.length);
			}

		}
		catch (Throwable e)
		{
			// Stream errors reach the caller unchecked, and no sheet is returned.
			throw sneakyThrow(e);
		}

		return s;
	}

	public final void clear()
	{
		this.frameBounds = null;
		this.altBounds = null;
		this.paletteData = null;
		this.sheetData = null;
		this.paletteImages = null;
		this.frameImages = null;
		this.paletteData = null;
		this.sheetData = null;
		this.singleImage = null;
		this.frameImages = null;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
