/*
 * Loads the game's bitmaps from the classpath into image-array fields that the drawing code reads.
 * Most sets come through LoadImage, which pairs a Size.dat list of byte lengths (read by GetSize
 * and getInt) with a .dat blob and cuts the blob into images in order. Other loaders cut a blob at
 * fixed offsets or into fixed-size records. Several loaders write the same field (GM, mini, MN),
 * so the loader that ran last decides what that field holds. Read failures are caught and dropped,
 * which leaves the target empty, partly filled or unchanged.
 */
import java.io.IOException;
import java.io.InputStream;

import org.welrerio.msp.lcdui.Font;
import org.welrerio.msp.lcdui.Graphics;
import org.welrerio.msp.lcdui.Image;

public class ImageData {
    /**
     * Map tiles. LoadTileObject sizes this to tmax plus four extra slots, and those extra slots
     * hold the images from the tile set's G file.
     */
    Image[] Tile;
    Image[] Obj;
    Image[] WTile;
    Image[] RObj;

    Image[] ChS;
    Image[] ChW;

    Image[] CropB;
    Image[] Crop;
    Image[] Seed;
    Image[] imo;

    Image[] DS;
    Image[] State;
    Image[] DSeason;
    Image[] Item;
    Image[] Item1;
    Image UT;
    /**
     * Written by LoadTitleMenu and by LoadMap, and each call replaces the whole array.
     */
    Image[] MN;
    /**
     * Record counts of the last tile and object blobs: the blob length divided by the record size
     * chosen in LoadTileObject.
     */
    int tmax;
    int omax;

    Image[] Reside;
    Image[] NowAct;
    Image[] Light;
    Image[] MNum;
    /**
     * Menu image set. LoadGameMenu, LoadShopMenu, LoadLotto, LoadMenu and LoadPetShop each
     * overwrite it.
     */
    Image[] GM;
    Image[] Wea;
    /**
     * Overwritten by LoadMeet, LoadMini, LoadTou and LoadTitleMenu with m == 2.
     */
    Image[] mini;
    Image[] SKILL;

    /**
     * Graphics of MN[6], used while LoadMap draws the map-name banner.
     */
    Graphics mg;
    Image[] PS;
    /**
     * Shared stream slot. Each reader opens it, reads the whole resource, closes it and sets it
     * back to null.
     */
    InputStream is;
    Image[] Ga;

    /**
     * Replaces GM with the game-menu set and also reloads the money digits and skill images.
     */
    public void LoadGameMenu() {
        this.GM = this.LoadImage("/Image/UI/GM");
        this.LoadMoneyTab();
        this.LoadSkill();
    }

    public void LoadMeet(int m) {
        this.mini = this.LoadImage("/Image/Meet/" + m);
    }

    public void LoadSkill() {
        this.SKILL = this.LoadImage("/Image/UI/Skill");
    }

    public void LoadShopMenu() {
        this.GM = this.LoadImage("/Image/UI/Shop");
        this.LoadMoneyTab();
    }

    public void LoadLotto() {
        this.GM = this.LoadImage("/Image/UI/Lotto");
    }

    public void LoadMoneyTab() {
        this.MNum = this.LoadImage("/Image/UI/Money");
    }

    /**
     * Reads the whole file into memory, sized by available(). The images are back-to-back slices,
     * so each offset is the previous offset plus the previous length: 0+4884=4884, then
     * 4884+2124=7008. For m outside 0–2 the file is still read but mini stays as it was.
     */
    public void LoadMini(int m) {
        try {
            this.is = this.getClass().getResourceAsStream("/Image/Mini/" + m + ".dat");
            byte[] imm = new byte[this.is.available()];
            this.is.read(imm);
            this.is.close();
            this.is = null;
            switch (m) {
            case 0:
                this.mini = new Image[5];
                this.mini[0] = Image.createImage(imm, 0, 4884);
                this.mini[1] = Image.createImage(imm, 4884, 2124);
                this.mini[2] = Image.createImage(imm, 7008, 2784);
                this.mini[3] = Image.createImage(imm, 9792, 1944);
                this.mini[4] = Image.createImage(imm, 11736, 3264);
                this.LoadMoneyTab();
                break;
            case 1:
                this.mini = new Image[3];
                this.mini[0] = Image.createImage(imm, 0, 5288);
                this.mini[1] = Image.createImage(imm, 5288, 1768);
                this.mini[2] = Image.createImage(imm, 7056, 1768);
                this.LoadMoneyTab();
                break;
            case 2:
                this.mini = new Image[19];
                this.mini[0] = Image.createImage(imm, 0, 156);
                this.mini[1] = Image.createImage(imm, 156, 2468);
                this.mini[2] = Image.createImage(imm, 2624, 1844);
                this.mini[3] = Image.createImage(imm, 4468, 144);
                this.mini[4] = Image.createImage(imm, 4612, 224);
                this.mini[5] = Image.createImage(imm, 4836, 224);
                this.mini[6] = Image.createImage(imm, 5060, 336);
                break;
            }
        } catch (Exception e) {
        }
    }

    public void StandardLoad() {
        try {
            this.WTile = new Image[2];
            for (int s = 0; s < 2; s++) {
                // s/10 and s%10 are joined as text, so s = 1 gives the name "01.png".
                this.WTile[s] = Image.createImage("/Image/Tile/Work/" + s / 10 + s % 10 + ".png");
            }
            this.LoadCrop();
            this.Item = this.LoadImage("/Image/UI/Item");
            this.Item1 = this.LoadImage("/Image/UI/IItem");
            this.Reside = this.LoadImage("/Image/UI/Reside");
            this.NowAct = this.LoadImage("/Image/UI/NowAct");
            this.Seed = this.LoadImage("/Image/Crop/Seed");
            this.RObj = new Image[2];
            for (int s = 0; s < 2; s++) {
                this.RObj[s] = Image.createImage("/Image/Object/Reside/" + s / 10 + s % 10 + ".png");
            }
            this.imo = this.LoadImage("/Image/UI/Imo");
            this.Wea = this.LoadImage("/Image/UI/Wea");
        } catch (IOException e) {
        }
    }

    /**
     * Loads the growth-stage and grown crop images. A failure in the second load leaves CropB set
     * and Crop as it was.
     */
    public void LoadCrop() {
        try {
            this.CropB = this.LoadImage("/Image/Crop/Process");
            this.Crop = this.LoadImage("/Image/Crop/Complet");
            // Overwrites entry 58 of the grown set. If that set has 58 or fewer images the index
            // is out of range, the exception is caught, and the rest of Crop is kept.
            this.Crop[58] = Image.createImage("/Image/Crop/die.png");
        } catch (Exception e) {
        }
    }

    public void LoadGachuk(int n) {
        this.Ga = this.LoadImage("/Image/Object/Ga" + n);
    }

    /**
     * Menu 3 is built from four separate PNGs. Every other n loads the packed Sub<n> set.
     */
    public void LoadMenu(int n) {
        if (n == 3) {
            try {
                this.GM = new Image[4];
                this.GM[0] = Image.createImage("/Image/Menu/Rank.png");
                this.GM[1] = Image.createImage("/Image/Menu/Back.png");
                this.GM[2] = Image.createImage("/Image/Menu/Left.png");
                this.GM[3] = Image.createImage("/Image/Menu/Right.png");
            } catch (Exception e) {
            }
        } else {
            this.GM = this.LoadImage("/Image/Menu/Sub" + n);
        }
    }

    public void LoadTou() {
        this.mini = this.LoadImage("/Image/UI/Tou");
    }

    /**
     * Loads the picture from each of the first ip pet data files into PS, then the pet-shop menu.
     * If a read fails, later PS slots stay null and GM may not be replaced.
     */
    public void LoadPetShop(int ip) {
        this.PS = new Image[ip];
        int j = 0;
        try {
            for (int q = 0; q < ip; q++) {
                // Each pet file starts its scan at byte 28, so j is reset for every file.
                j = 28;
                this.is = this.getClass().getResourceAsStream("/Data/Pet/" + q + ".pet");
                byte[] imm = new byte[this.is.available()];
                this.is.read(imm, 0, imm.length);
                this.is.close();
                this.is = null;
                // skip four length-prefixed blocks to reach the image block
                for (int i = 0; i < 4; i++) {
                    j += 4 + this.getInt(imm, j);
                }
                // Example: if the four blocks have lengths 10, 0, 0 and 0, j goes 28→42→46→50→54.
                // The image length is then read at 54 and the image bytes start at 58.
                int len = this.getInt(imm, j);
                j += 4;
                this.PS[q] = Image.createImage(imm, j, len);
            }
            this.GM = this.LoadImage("/Image/UI/PShop");
        } catch (Exception e) {
        }
        // Runs outside the try, so the money digits load even if pet reading failed.
        this.LoadMoneyTab();
    }

    /**
     * Returns {count, len1, …, lenN}. If the file is missing it returns an empty array, which
     * makes LoadImage fail on length[0] and return its empty array.
     */
    public int[] GetSize(String filename) {
        int count = 0;
        int[] list = new int[0];
        try {
            this.is = this.getClass().getResourceAsStream(filename);
            byte[] tmp = new byte[this.is.available()];
            this.is.read(tmp);
            this.is.close();
            this.is = null;
            count = this.getInt(tmp, count);
            list = new int[count + 1];
            list[0] = count;
            for (int i = 0; i < count; i++) {
                // Lengths follow the 4-byte count, so entry i is at offset 4 + 4i: 4, 8, 12, …
                list[i + 1] = this.getInt(tmp, 4 + i * 4);
            }
        } catch (Exception e) {
        }
        return list;
    }

    // reads a little-endian 32-bit integer
    public int getInt(byte[] imm, int pos) {
        // Example: bytes 01 02 00 00 give 1 + (2 << 8) = 513.
        return (imm[pos] & 0xFF) | ((imm[pos + 3] & 0xFF) << 24) | ((imm[pos + 2] & 0xFF) << 16)
                | ((imm[pos + 1] & 0xFF) << 8);
    }

    /**
     * m selects the title screen. 0 loads the logo, choosing the big version when g > 176, plus
     * one more image. 1 loads twelve numbered pieces. 2 loads the menu set into mini. 3 loads a
     * single image.
     */
    public void LoadTitleMenu(int m, int g, int s) {
        if (m == 3) {
            try {
                this.MN = new Image[1];
                this.MN[0] = Image.createImage("/Image/Title/g.png");
            } catch (Exception e) {
            }
        } else if (m == 0) {
            this.MN = new Image[2];
            try {
                if (g > 176) {
                    this.MN[0] = Image.createImage("/Image/Title/combig.png");
                } else {
                    this.MN[0] = Image.createImage("/Image/Title/com.png");
                }
                this.MN[1] = Image.createImage("/Image/Title/sn.png");
            } catch (Exception e) {
            }
        } else if (m == 1) {
            try {
                this.MN = new Image[12];
                for (int l = 0; l < 12; l++) {
                    // With g <= 176, slot 7 takes the alternate file, and setting l to 8 makes the
                    // loop's increment skip to 9, so slot 8 stays null. For g = 176 that fills 0–7
                    // and 9–11.
                    if (l == 7 && g <= 176) {
                        this.MN[7] = Image.createImage("/Image/Title/07_1.png");
                        l = 8;
                    } else {
                        this.MN[l] = Image.createImage("/Image/Title/" + l / 10 + l % 10 + ".png");
                    }
                }
            } catch (Exception e) {
            }
        } else if (m == 2) {
            this.mini = this.LoadImage("/Image/Title/Menu");
        }
    }

    /**
     * ChW is cleared first, so case 0 (which sets only ChS) and any unlisted i leave ChW null.
     */
    public void LoadCh(int i, int k) {
        this.ChW = null;
        try {
            switch (i) {
            case 0:
                this.ChS = this.LoadImage("/Image/Ch/ChStandard");
                break;
            case 1:
                this.ChW = this.LoadImage("/Image/Ch/Work");
                break;
            case 2:
                this.ChW = this.LoadImage("/Image/Ch/Fishing");
                break;
            case 3:
                this.ChW = this.LoadImage("/Image/Ch/Trea");
                break;
            case 4:
                this.ChW = this.LoadImage("/Image/Ch/Marry");
                break;
            case 5:
                this.ChW = this.LoadImage("/Image/Ch/Farm1");
                break;
            case 100:
                this.ChW = this.LoadImage("/Image/Ch/ChOpen");
                break;
            }
        } catch (Exception e) {
        }
    }

    // loads a packed image set: <name>Size.dat lists the byte length of each image in <name>.dat
    public Image[] LoadImage(String filename) {
        byte[] imm = new byte[0];
        Image[] img = new Image[0];
        int l = 0;
        try {
            // Example: Size.dat holding count 2 with lengths 100 and 50 gives img[0] from bytes
            // 0–99, img[1] from bytes 100–149, and img[2] null.
            int[] length = this.GetSize(filename + "Size.dat");
            this.is = this.getClass().getResourceAsStream(filename + ".dat");
            imm = new byte[this.is.available()];
            this.is.read(imm);
            this.is.close();
            this.is = null;
            // One more slot than images, so the last entry is always null after a full load.
            img = new Image[length[0] + 1];
            for (int k = 0; k < length[0]; k++) {
                img[k] = Image.createImage(imm, l, length[k + 1]);
                l += length[k + 1];
            }
            imm = null;
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * q == 0 loads map tiles into Tile and any other q loads objects into Obj. u is the base file
     * name, b an optional suffix number, m picks the record size, ch controls the extras, and
     * forest marks which records to decode.
     */
    public void LoadTileObject(int q, String u, int ch, int b, int m, byte[] forest) {
        // Example: u = "F1" with b = 2 becomes "F1_2". Longer names, m >= 90, or the m == 54
        // object case keep the plain name.
        if (b > 0 && u.length() <= 4 && m < 90 && (m != 54 || q != 1)) {
            u = u + "_" + b;
        }

        if (q == 0) {
            try {
                int recordSize;
                // m from 90 to 92 uses 312-byte records. Every other m uses 536 bytes for tiles
                // and 568 for objects.
                if (m >= 90 && m < 93) {
                    recordSize = 312;
                } else {
                    recordSize = 536;
                }
                byte[] imm;
                this.is = this.getClass().getResourceAsStream("/Image/Tile/" + u + ".dat");
                imm = new byte[this.is.available()];
                // Example: a 1072-byte blob at 536 bytes per record gives tmax = 2, so Tile gets 6
                // slots.
                this.tmax = imm.length / recordSize;
                this.is.read(imm);
                this.is.close();
                this.is = null;
                if (this.Tile != null) {
                    this.Tile = null;
                }
                this.Tile = new Image[this.tmax + 4];
                for (int i = 0; i < this.tmax; i++) {
                    // forest must have at least tmax entries. Records whose flag is not positive
                    // stay null and are never decoded.
                    if (forest[i] > 0) {
                        this.Tile[i] = Image.createImage(imm, i * recordSize, recordSize);
                    }
                }
                imm = null;
                if (ch < 5 && m < 90) {
                    this.is = this.getClass().getResourceAsStream("/Image/Tile/" + u + "G" + ".dat");
                    imm = new byte[this.is.available()];
                    this.is.read(imm);
                    this.is.close();
                    this.is = null;
                    // The four extra images sit back to back: offsets 0, 136, 272, 398 with
                    // lengths 136, 136, 126, 126. When ch >= 5 these four slots stay null.
                    this.Tile[this.tmax] = Image.createImage(imm, 0, 136);
                    this.Tile[this.tmax + 1] = Image.createImage(imm, 136, 136);
                    this.Tile[this.tmax + 2] = Image.createImage(imm, 272, 126);
                    this.Tile[this.tmax + 3] = Image.createImage(imm, 398, 126);
                }
                else if (ch < 5 && m >= 90 && m < 93) {
                    this.is = this.getClass().getResourceAsStream("/Image/Tile/" + u + "G" + ".dat");
                    imm = new byte[this.is.available()];
                    this.is.read(imm);
                    this.is.close();
                    this.is = null;
                    for (int i = 0; i < 4; i++) {
                        this.Tile[this.tmax + i] = Image.createImage(imm, i * 312, 312);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                byte[] imm;
                this.is = this.getClass().getResourceAsStream("/Image/Object/" + u + ".dat");
                imm = new byte[this.is.available()];
                this.is.read(imm);
                this.is.close();
                this.is = null;
                if (this.Obj != null) {
                    this.Obj = null;
                }
                int recordSize;
                if (m >= 90 && m < 93) {
                    recordSize = 312;
                } else {
                    recordSize = 568;
                }
                // Obj has no extra slots, unlike Tile.
                this.omax = imm.length / recordSize;
                this.Obj = new Image[this.omax];
                for (int k = 0; k < this.omax; k++) {
                    if (forest[k] > 0) {
                        this.Obj[k] = Image.createImage(imm, k * recordSize, recordSize);
                    }
                }
                // Light is cleared on every object load, and only ch == 4 fills it, setting
                // entries 0 and 1.
                this.Light = null;
                imm = null;
                switch (ch) {
                case 4:
                    this.Light = new Image[7];
                    this.is = this.getClass().getResourceAsStream("/Image/Effect/Light.dat");
                    imm = new byte[this.is.available()];
                    this.is.read(imm);
                    this.is.close();
                    this.is = null;
                    this.Light[0] = Image.createImage(imm, 0, 1248);
                    this.Light[1] = Image.createImage(imm, 1248, 568);
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the map-name banner in MN[6]: a width that fits string k, a background tiled from
     * MN[2], an icon chosen by o, and k drawn on top. Only MN[0], MN[1] and MN[6] are kept
     * afterwards.
     */
    public void LoadMap(String k, int o) {
        this.MN = new Image[7];
        byte[] imm = new byte[0];
        try {
            this.is = this.getClass().getResourceAsStream("/Image/UI/UP/MapName.dat");
            imm = new byte[this.is.available()];
            this.is.read(imm);
            this.is.close();
            this.is = null;
            this.MN[0] = Image.createImage(imm, 0, 150);
            this.MN[1] = Image.createImage(imm, 150, 154);
            this.MN[2] = Image.createImage(imm, 304, 113);
            this.MN[3] = Image.createImage(imm, 417, 273);
            this.MN[4] = Image.createImage(imm, 690, 310);
            this.MN[5] = Image.createImage(imm, 1000, 293);
        } catch (Exception e) {
        }
        imm = null;
        // The width is rounded to a multiple of 7 with three tiles of padding. Example: a text
        // width of 30 gives (4 + 1 + 3) × 7 = 56.
        int b = (Font.getDefaultFont().stringWidth(k) / 7 + 1 + 3) * 7;
        this.MN[6] = Image.createImage(b, 21);
        this.mg = this.MN[6].getGraphics();
        // Fills the banner with b/7 copies of the 7-pixel background piece.
        for (int p = 0; p < b / 7; p++) {
            this.mg.drawImage(this.MN[2], p * 7, 0, 4);
        }
        // An o below 4 uses MN[3]. An o of 4 or 5 uses its own loaded icon.
        if (o < 4) {
            this.mg.drawImage(this.MN[3], 2, 1, 4);
        } else {
            this.mg.drawImage(this.MN[o], 2, 1, 4);
        }
        this.mg.setColor(4784128);
        this.mg.drawString(k, b / 2 + 10, 4, 1);
        // The background and icons were only needed for drawing, so they are dropped once the
        // banner is built.
        for (int c = 2; c <= 5; c++) {
            this.MN[c] = null;
        }
    }

    public void LoadState() {
        try {
            this.DS = this.LoadImage("/Image/UI/Down");
            this.State = this.LoadImage("/Image/UI/State");
        } catch (Exception e) {
        }
    }

    /**
     * Loads the single image numbered i into UT. If that image is missing, UT keeps its previous
     * image.
     */
    public void LoadUpTime(int i) {
        try {
            this.UT = Image.createImage("/Image/UI/UP/" + i + ".png");
        } catch (IOException e) {
        }
    }
    
}
