/*
 * Adds a teleport list to the game canvas. onKey opens it, and while it is open every key goes to
 * listKey; onPaint draws it over the frame. Both paths share the static open flag and cursor.
 * Confirming a row calls jump, which moves canvas.c to that row's PX/PY point, loads MAP's map and
 * shows NAME in a message. MAP, PX, PY and NAME are parallel arrays of COUNT entries.
 */
import org.welrerio.msp.lcdui.Graphics;

public final class Tp {
    public static final int COUNT = 9;
    private static final int[] MAP = {60, 51, 53, 52, 50, 54, 0, 1, 2};
    private static final int[] PX = {7, 8, 8, 0, 8, 19, 9, 0, 9};
    private static final int[] PY = {12, 0, 19, 7, 19, 12, 19, 12, 19};
    private static final String[] NAME = {"家里", "草莓镇", "苹果山", "香蕉海滩", "洛伊家门前", "西兰花城堡前", "草莓农场", "香蕉农场", "苹果农场"};
    private static final int KEY_TP = 48;
    private static final int KEY_MENU = 90;
    private static boolean open = false;
    private static int cursor = 0;
    private static final String HINT = "上下选择·确定传送";

    private Tp() {
    }

    /**
     * Returns true when the key is consumed. The list opens only on a type 1 KEY_TP event, and
     * only while canvas.GM[0] is 0 and State is at least GAME and not TALK.
     */
    public static boolean onKey(GameCanvas canvas, int type, int code) {
        if (open) {
            return listKey(canvas, type, code);
        } else if (code == KEY_TP && type == 1) {
            if (canvas.GM[0] != 0 || canvas.State < GameCanvas.GAME || canvas.State == GameCanvas.TALK) {
                return false;
            } else {
                openList();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * While the list is open, events of any other type are swallowed. Codes 1/50 and 6/56 move the
     * cursor, 8/53 teleports, and KEY_TP, KEY_MENU and 99 just close the list. Any other code
     * closes it and returns false so the game still handles the key.
     */
    private static boolean listKey(GameCanvas canvas, int type, int code) {
        if (type != 1) {
            return true;
        } else {
            if (code != 1 && code != 50) {
                if (code != 6 && code != 56) {
                    if (code != 8 && code != 53) {
                        if (code != KEY_TP && code != KEY_MENU && code != 99) {
                            open = false;
                            return false;
                        } else {
                            open = false;
                            return true;
                        }
                    } else {
                        open = false;
                        jump(canvas, cursor);
                        return true;
                    }
                } else {
                    // 8 is the last index, COUNT - 1, so the cursor wraps from 8 to 0 here and
                    // from 0 to 8 below.
                    cursor = cursor < 8 ? cursor + 1 : 0;
                    return true;
                }
            } else {
                cursor = cursor > 0 ? cursor - 1 : 8;
                return true;
            }
        }
    }

    private static void openList() {
        open = true;
        cursor = 0;
    }

    /**
     * With canvas.c null nothing moves, but the list has already been closed. canvas.p is reset
     * only when it exists with nowpet 0 or more. Where is copied from the canvas only after
     * LoadMap returns.
     */
    private static void jump(GameCanvas canvas, int idx) {
        if (canvas.c == null) {
            return;
        }
        int mid = MAP[idx];
        int x = PX[idx];
        int y = PY[idx];
        canvas.c.x = x;
        canvas.c.y = y;
        canvas.c.State = 0;
        canvas.c.movex = 0;
        canvas.c.movey = 0;
        if (canvas.p != null && canvas.p.nowpet >= 0) {
            canvas.p.GetPos();
            canvas.p.State = Pet.STAY;
            canvas.p.move[1] = 0;
            canvas.p.move[0] = 0;
            canvas.p.frame[0] = 0;
        }
        canvas.SetCenter(canvas.c.x, canvas.c.y);
        canvas.m.LoadMap(mid);
        canvas.c.Where = canvas.Where;
        canvas.DRepaint = true;
        canvas.URepaint = true;
        StringBuffer sb = new StringBuffer();
        sb.append("已传送到 ");
        sb.append(NAME[idx]);
        canvas.ExplanSet(sb.toString(), 0);
    }

    public static void onPaint(GameCanvas canvas, Graphics g) {
        if (open) {
            draw(canvas, g, canvas.getWidth(), canvas.getHeight());
        }
    }

    /**
     * With 16 px rows, bh = 9*16+10 = 154, so on a 240x320 screen the box sits at (45, 83) and the
     * hint bar at 241. by never drops below 4, and the hint bar is pulled up to sh - 18 when it
     * would pass the bottom edge.
     */
    private static void draw(GameCanvas canvas, Graphics g, int sw, int sh) {
        int row = 16;
        int bw = 150;
        int bh = COUNT * row + 10;
        int bx = (sw - bw) / 2;
        int by = (sh - bh) / 2;
        if (by < 4) {
            by = 4;
        }
        drawBox(g, bx, by, bw, bh);
        for (int i = 0; i < COUNT; i++) {
            int y = by + 5 + i * row;
            if (i == cursor) {
                g.setColor(6098964);
                g.fillRect(bx + 3, y - 1, bw - 6, row - 1);
            }
            g.setColor(i == cursor ? 16774359 : 0);
            g.drawString(NAME[i], bx + 10, y + 2, 0);
        }
        int hy = by + bh + 4;
        if (hy + 16 > sh) {
            hy = sh - 18;
        }
        drawBox(g, bx, hy, bw, 16);
        g.setColor(0);
        g.drawString(HINT, sw / 2, hy + 3, 1);
    }

    /**
     * Fills the rectangle, then draws three outlines, each one pixel further in and two pixels
     * smaller than the last.
     */
    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(16774359);
        g.fillRect(x, y, w, h);
        g.setColor(6098964);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(12292683);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(16770206);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }
}
