/*
 * Stand-in for the toolkit's native X layer: the native methods of
 * X11Graphics, X11FontMetrics and MToolkit, as plain Xlib calls on the
 * display named by DISPLAY. A peer is one plain mapped window (no Motif
 * widgets); a graphics is a GC of its own with a device origin by which
 * its draw and fill calls are offset. Spans, locked view areas and the
 * mono area are in window coordinates. Xlib errors are ignored, so that
 * a request that X rejects does not end the JVM.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>

typedef struct {
    Window win;
    GC gc;
    int ox, oy;                 /* device origin */
    unsigned long fg, xor;      /* foreground pixel; XOR pixel while xorMode */
    int xorMode;
    XFontStruct *font;
} Gfx;

typedef struct Cached {
    char *name;
    XFontStruct *fs;
    struct Cached *next;
} Cached;

static Display *dpy;
static Visual *vis;
static int depth;
static Cached *fonts;
static jfieldID pDataID, windowID, bgID, idX, idY, idW, idH, idMethod, idPixels, idBits;

#define LOCK_READ 1
#define LOCK_WRITE 2
#define GFX Gfx *g = (Gfx *) (intptr_t) (*env)->GetLongField(env, self, pDataID); if (!g) return
#define X(v) ((v) + g->ox)
#define Y(v) ((v) + g->oy)

static int ignoreError(Display *d, XErrorEvent *e) {
    return 0;
}

static unsigned long component(unsigned v, unsigned long mask) {
    int shift = 0, bits = 0;
    while (!(mask >> shift & 1)) shift++;
    while (mask >> (shift + bits) & 1) bits++;
    return (unsigned long) (v >> (8 - bits)) << shift;
}

static unsigned long pixelOf(JNIEnv *env, jobject color) {
    jclass c = (*env)->GetObjectClass(env, color);
    jint rgb = (*env)->CallIntMethod(env, color, (*env)->GetMethodID(env, c, "getRGB", "()I"));
    return component(rgb >> 16 & 255, vis->red_mask) | component(rgb >> 8 & 255, vis->green_mask)
        | component(rgb & 255, vis->blue_mask);
}

/* The X font of that name, or "fixed"; loaded once and kept. */
static XFontStruct *fontNamed(const char *name) {
    Cached *c;
    for (c = fonts; c; c = c->next) {
        if (!strcmp(c->name, name)) return c->fs;
    }
    c = malloc(sizeof *c);
    c->name = strdup(name);
    c->fs = XLoadQueryFont(dpy, name);
    if (!c->fs) c->fs = XLoadQueryFont(dpy, "fixed");
    c->next = fonts;
    fonts = c;
    return c->fs;
}

/* The first (or, with last, the last) X font of the font's peer. */
static XFontStruct *fontOf(JNIEnv *env, jobject font, int last) {
    jclass tk = (*env)->FindClass(env, "sun/awt/motif/MToolkit");
    jobject pf = (*env)->CallStaticObjectMethod(env, tk, (*env)->GetStaticMethodID(env, tk,
        "getFontPeer", "(Ljava/awt/Font;)Lsun/awt/PlatformFont;"), font);
    jobjectArray names = (*env)->GetObjectField(env, pf, (*env)->GetFieldID(env,
        (*env)->GetObjectClass(env, pf), "names", "[Ljava/lang/String;"));
    jstring s = (*env)->GetObjectArrayElement(env, names,
        last ? (*env)->GetArrayLength(env, names) - 1 : 0);
    const char *name = (*env)->GetStringUTFChars(env, s, NULL);
    XFontStruct *fs = fontNamed(name);
    (*env)->ReleaseStringUTFChars(env, s, name);
    return fs;
}

/* Java characters as Latin-1; others become '?'. */
static char *latin1(JNIEnv *env, jcharArray data, jstring str, int off, int len) {
    jchar *c = malloc(len * sizeof(jchar) + 1);
    char *s = malloc(len + 1);
    int i;
    if (data) (*env)->GetCharArrayRegion(env, data, off, len, c);
    else (*env)->GetStringRegion(env, str, off, len, c);
    for (i = 0; i < len; i++) s[i] = c[i] < 256 ? (char) c[i] : '?';
    free(c);
    return s;
}

/* MToolkit */

JNIEXPORT jintArray JNICALL Java_sun_awt_motif_MToolkit_init(JNIEnv *env, jclass cls) {
    jint s[6];
    jintArray a;
    XInitThreads();
    dpy = XOpenDisplay(NULL);
    if (!dpy) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/awt/AWTError"), "cannot open display");
        return NULL;
    }
    XSetErrorHandler(ignoreError);
    vis = DefaultVisual(dpy, DefaultScreen(dpy));
    depth = DefaultDepth(dpy, DefaultScreen(dpy));
    s[0] = DisplayWidth(dpy, DefaultScreen(dpy));
    s[1] = DisplayHeight(dpy, DefaultScreen(dpy));
    s[2] = vis->red_mask;
    s[3] = vis->green_mask;
    s[4] = vis->blue_mask;
    s[5] = depth;
    a = (*env)->NewIntArray(env, 6);
    (*env)->SetIntArrayRegion(env, a, 0, 6, s);
    return a;
}

JNIEXPORT jlong JNICALL Java_sun_awt_motif_MToolkit_createWindow(JNIEnv *env, jclass cls,
        jint x, jint y, jint w, jint h, jint rgb) {
    XEvent e;
    unsigned long bg = component(rgb >> 16 & 255, vis->red_mask)
        | component(rgb >> 8 & 255, vis->green_mask) | component(rgb & 255, vis->blue_mask);
    Window win = XCreateSimpleWindow(dpy, DefaultRootWindow(dpy), x, y, w, h, 0, 0, bg);
    XSelectInput(dpy, win, StructureNotifyMask);
    XMapWindow(dpy, win);
    XWindowEvent(dpy, win, StructureNotifyMask, &e);
    while (e.type != MapNotify) XWindowEvent(dpy, win, StructureNotifyMask, &e);
    XSelectInput(dpy, win, NoEventMask);
    return (jlong) win;
}

JNIEXPORT void JNICALL Java_sun_awt_motif_MToolkit_reshapeWindow(JNIEnv *env, jclass cls,
        jlong win, jint x, jint y, jint w, jint h) {
    XMoveResizeWindow(dpy, (Window) win, x, y, w, h);
    XSync(dpy, False);
}

/* X11FontMetrics */

JNIEXPORT void JNICALL Java_sun_awt_motif_X11FontMetrics_init(JNIEnv *env, jobject self,
        jstring xlfd) {
    jclass cls = (*env)->GetObjectClass(env, self);
    const char *name = (*env)->GetStringUTFChars(env, xlfd, NULL);
    XFontStruct *fs = fontNamed(name);
    jint w[256];
    int c;
    (*env)->ReleaseStringUTFChars(env, xlfd, name);
    for (c = 0; c < 256; c++) {
        w[c] = fs->per_char && c >= (int) fs->min_char_or_byte2 && c <= (int) fs->max_char_or_byte2
            ? fs->per_char[c - fs->min_char_or_byte2].width : fs->max_bounds.width;
    }
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "ascent", "I"), fs->ascent);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "descent", "I"), fs->descent);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "maxAdvance", "I"),
                        fs->max_bounds.width);
    (*env)->SetIntArrayRegion(env, (*env)->GetObjectField(env, self,
        (*env)->GetFieldID(env, cls, "widths", "[I")), 0, 256, w);
}

/* X11Graphics: life of the graphics context */

JNIEXPORT jboolean JNICALL Java_sun_awt_motif_X11Graphics_cacheInit(JNIEnv *env, jclass cls) {
    jclass id = (*env)->FindClass(env, "sun/java2d/loops/ImageData");
    pDataID = (*env)->GetFieldID(env, cls, "pData", "J");
    windowID = (*env)->GetFieldID(env, (*env)->FindClass(env, "sun/awt/motif/MComponentPeer"),
                                  "window", "J");
    bgID = (*env)->GetFieldID(env, cls, "backgroundColor", "Ljava/awt/Color;");
    idX = (*env)->GetFieldID(env, id, "x", "I");
    idY = (*env)->GetFieldID(env, id, "y", "I");
    idW = (*env)->GetFieldID(env, id, "width", "I");
    idH = (*env)->GetFieldID(env, id, "height", "I");
    idMethod = (*env)->GetFieldID(env, id, "lockMethod", "I");
    idPixels = (*env)->GetFieldID(env, id, "pixels", "[I");
    idBits = (*env)->GetFieldID(env, id, "bits", "[B");
    return JNI_FALSE;   /* no DGA: the mono pixmap path is used */
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_createFromComponent(JNIEnv *env,
        jobject self, jobject peer) {
    Gfx *g = calloc(1, sizeof *g);
    XGCValues v;
    v.graphics_exposures = False;
    g->win = (Window) (*env)->GetLongField(env, peer, windowID);
    g->gc = XCreateGC(dpy, g->win, GCGraphicsExposures, &v);
    (*env)->SetLongField(env, self, pDataID, (jlong) (intptr_t) g);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_createFromGraphics(JNIEnv *env,
        jobject self, jobject from) {
    Gfx *o = (Gfx *) (intptr_t) (*env)->GetLongField(env, from, pDataID);
    Gfx *g = malloc(sizeof *g);
    *g = *o;
    g->gc = XCreateGC(dpy, g->win, 0, NULL);
    XCopyGC(dpy, o->gc, (1L << (GCLastBit + 1)) - 1, g->gc);
    (*env)->SetLongField(env, self, pDataID, (jlong) (intptr_t) g);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_disposeImpl(JNIEnv *env, jobject self) {
    GFX;
    XFreeGC(dpy, g->gc);
    XFlush(dpy);
    free(g);
    (*env)->SetLongField(env, self, pDataID, 0);
}

/* State */

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_setOrigin(JNIEnv *env, jobject self,
        jint x, jint y) {
    GFX;
    g->ox = x;
    g->oy = y;
}

/* The clip rectangle, in window coordinates; state (a user clip or not) changes nothing here. */
JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_changeClip(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h, jboolean state) {
    XRectangle r;
    GFX;
    r.x = x;
    r.y = y;
    r.width = w;
    r.height = h;
    XSetClipRectangles(dpy, g->gc, 0, 0, &r, 1, YXBanded);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_removeClip(JNIEnv *env, jobject self) {
    GFX;
    XSetClipMask(dpy, g->gc, None);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_pSetForeground(JNIEnv *env, jobject self,
        jobject c) {
    GFX;
    g->fg = pixelOf(env, c);
    XSetForeground(dpy, g->gc, g->xorMode ? g->fg ^ g->xor : g->fg);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_pSetPaintMode(JNIEnv *env, jobject self) {
    GFX;
    g->xorMode = 0;
    XSetFunction(dpy, g->gc, GXcopy);
    XSetForeground(dpy, g->gc, g->fg);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_pSetXORMode(JNIEnv *env, jobject self,
        jobject c) {
    GFX;
    g->xorMode = 1;
    g->xor = pixelOf(env, c);
    XSetFunction(dpy, g->gc, GXxor);
    XSetForeground(dpy, g->gc, g->fg ^ g->xor);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_pSetFont(JNIEnv *env, jobject self,
        jobject font) {
    GFX;
    g->font = fontOf(env, font, 0);
    XSetFont(dpy, g->gc, g->font->fid);
}

/* Java's caps (butt, round, square) are X's less one; the joins are X's. */
JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_setLineAttrs__III_3BII(JNIEnv *env,
        jobject self, jint width, jint cap, jint join, jbyteArray dashes, jint n, jint offset) {
    GFX;
    XSetLineAttributes(dpy, g->gc, width, n > 0 ? LineOnOffDash : LineSolid, cap + 1, join);
    if (n > 0) {
        jbyte *d = (*env)->GetByteArrayElements(env, dashes, NULL);
        XSetDashes(dpy, g->gc, offset, (char *) d, n);
        (*env)->ReleaseByteArrayElements(env, dashes, d, JNI_ABORT);
    }
}

/* Drawing, offset by the device origin */

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawLine(JNIEnv *env, jobject self,
        jint x1, jint y1, jint x2, jint y2) {
    GFX;
    XDrawLine(dpy, g->win, g->gc, X(x1), Y(y1), X(x2), Y(y2));
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawRect(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    GFX;
    if (w >= 0 && h >= 0) XDrawRectangle(dpy, g->win, g->gc, X(x), Y(y), w, h);
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillRect(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    GFX;
    if (w > 0 && h > 0) XFillRectangle(dpy, g->win, g->gc, X(x), Y(y), w, h);
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devClearRect(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    GFX;
    XSetFunction(dpy, g->gc, GXcopy);
    XSetForeground(dpy, g->gc, pixelOf(env, (*env)->GetObjectField(env, self, bgID)));
    if (w > 0 && h > 0) XFillRectangle(dpy, g->win, g->gc, X(x), Y(y), w, h);
    XSetFunction(dpy, g->gc, g->xorMode ? GXxor : GXcopy);
    XSetForeground(dpy, g->gc, g->xorMode ? g->fg ^ g->xor : g->fg);
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devCopyArea(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h, jint dx, jint dy) {
    GFX;
    XCopyArea(dpy, g->win, g->win, g->gc, X(x), Y(y), w, h, X(x + dx), Y(y + dy));
    XFlush(dpy);
}

static XPoint *points(JNIEnv *env, Gfx *g, jintArray xs, jintArray ys, int n) {
    XPoint *p = malloc((n + 1) * sizeof *p);
    jint *x = (*env)->GetIntArrayElements(env, xs, NULL);
    jint *y = (*env)->GetIntArrayElements(env, ys, NULL);
    int i;
    for (i = 0; i < n; i++) {
        p[i].x = X(x[i]);
        p[i].y = Y(y[i]);
    }
    p[n] = p[0];
    (*env)->ReleaseIntArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ys, y, JNI_ABORT);
    return p;
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawPoly(JNIEnv *env, jobject self,
        jintArray xs, jintArray ys, jint n, jboolean closed) {
    XPoint *p;
    GFX;
    if (n < 1) return;
    p = points(env, g, xs, ys, n);
    XDrawLines(dpy, g->win, g->gc, p,
               closed && (p[0].x != p[n - 1].x || p[0].y != p[n - 1].y) ? n + 1 : n,
               CoordModeOrigin);
    free(p);
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillPolygon(JNIEnv *env, jobject self,
        jintArray xs, jintArray ys, jint n, jboolean closed) {
    XPoint *p;
    GFX;
    if (n < 1) return;
    p = points(env, g, xs, ys, n);
    XFillPolygon(dpy, g->win, g->gc, p, n, Complex, CoordModeOrigin);
    free(p);
    XFlush(dpy);
}

static void arc(Gfx *g, int x, int y, int w, int h, int s, int a, int fill) {
    if (fill) XFillArc(dpy, g->win, g->gc, X(x), Y(y), w, h, s * 64, a * 64);
    else XDrawArc(dpy, g->win, g->gc, X(x), Y(y), w, h, s * 64, a * 64);
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawOval(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    GFX;
    arc(g, x, y, w, h, 0, 360, 0);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillOval(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h) {
    GFX;
    arc(g, x, y, w, h, 0, 360, 1);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawArc(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h, jint s, jint a) {
    GFX;
    arc(g, x, y, w, h, s, a, 0);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillArc(JNIEnv *env, jobject self,
        jint x, jint y, jint w, jint h, jint s, jint a) {
    GFX;
    arc(g, x, y, w, h, s, a, 1);
}

/* Quarter arcs at the corners, joined by lines or filled between by rectangles. */
static void roundRect(Gfx *g, int x, int y, int w, int h, int aw, int ah, int fill) {
    XArc c[4] = {{0, 0, 0, 0, 90 * 64, 90 * 64}, {0, 0, 0, 0, 0, 90 * 64},
                 {0, 0, 0, 0, 270 * 64, 90 * 64}, {0, 0, 0, 0, 180 * 64, 90 * 64}};
    int i;
    if (w < 0 || h < 0) return;
    aw = aw > w ? w : aw;
    ah = ah > h ? h : ah;
    for (i = 0; i < 4; i++) {
        c[i].x = X(i == 1 || i == 2 ? x + w - aw : x);
        c[i].y = Y(i >= 2 ? y + h - ah : y);
        c[i].width = aw;
        c[i].height = ah;
    }
    if (fill) {
        XFillArcs(dpy, g->win, g->gc, c, 4);
        XFillRectangle(dpy, g->win, g->gc, X(x + aw / 2), Y(y), w - aw, h);
        XFillRectangle(dpy, g->win, g->gc, X(x), Y(y + ah / 2), w, h - ah);
    } else {
        XSegment s[4] = {{X(x + aw / 2), Y(y), X(x + w - aw / 2), Y(y)},
                         {X(x + aw / 2), Y(y + h), X(x + w - aw / 2), Y(y + h)},
                         {X(x), Y(y + ah / 2), X(x), Y(y + h - ah / 2)},
                         {X(x + w), Y(y + ah / 2), X(x + w), Y(y + h - ah / 2)}};
        XDrawArcs(dpy, g->win, g->gc, c, 4);
        XDrawSegments(dpy, g->win, g->gc, s, 4);
    }
    XFlush(dpy);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawRoundRect(JNIEnv *env,
        jobject self, jint x, jint y, jint w, jint h, jint aw, jint ah) {
    GFX;
    roundRect(g, x, y, w, h, aw, ah, 0);
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillRoundRect(JNIEnv *env,
        jobject self, jint x, jint y, jint w, jint h, jint aw, jint ah) {
    GFX;
    roundRect(g, x, y, w, h, aw, ah, 1);
}

/* Spans in window coordinates, asked of the Java iterator when there is no native one. */
JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devFillSpans(JNIEnv *env, jobject self,
        jobject si, jlong iterator) {
    jmethodID next;
    jintArray box;
    jint b[4];
    GFX;
    if (iterator != 0) return;
    next = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, si), "nextSpan", "([I)Z");
    box = (*env)->NewIntArray(env, 4);
    while ((*env)->CallBooleanMethod(env, si, next, box)) {
        (*env)->GetIntArrayRegion(env, box, 0, 4, b);
        XFillRectangle(dpy, g->win, g->gc, b[0], b[1], b[2] - b[0], b[3] - b[1]);
    }
    XFlush(dpy);
}

/* Text in the GC's font, offset by the device origin */

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_drawSFChars(JNIEnv *env, jobject self,
        jcharArray data, jint off, jint len, jint x, jint y) {
    char *s;
    GFX;
    s = latin1(env, data, NULL, off, len);
    XDrawString(dpy, g->win, g->gc, X(x), Y(y), s, len);
    free(s);
    XFlush(dpy);
}

JNIEXPORT jint JNICALL Java_sun_awt_motif_X11Graphics_drawStringWidth(JNIEnv *env, jobject self,
        jstring str, jint x, jint y) {
    int len = (*env)->GetStringLength(env, str), w;
    char *s;
    GFX 0;
    s = latin1(env, NULL, str, 0, len);
    XDrawString(dpy, g->win, g->gc, X(x), Y(y), s, len);
    w = g->font ? XTextWidth(g->font, s, len) : 0;
    free(s);
    XFlush(dpy);
    return w;
}

JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_devDrawBytes(JNIEnv *env, jobject self,
        jbyteArray data, jint off, jint len, jint x, jint y) {
    char *s = malloc(len + 1);
    GFX;
    (*env)->GetByteArrayRegion(env, data, off, len, (jbyte *) s);
    XDrawString(dpy, g->win, g->gc, X(x), Y(y), s, len);
    free(s);
    XFlush(dpy);
}

/* Sixteen-bit text in the font's last (Unicode) X font. */
JNIEXPORT void JNICALL Java_sun_awt_motif_X11Graphics_drawMFChars(JNIEnv *env, jobject self,
        jcharArray data, jint off, jint len, jint x, jint y, jobject font) {
    XFontStruct *fs = fontOf(env, font, 1);
    jchar *c = malloc(len * sizeof(jchar) + 1);
    XChar2b *s = malloc(len * sizeof(XChar2b) + 1);
    int i;
    GFX;
    (*env)->GetCharArrayRegion(env, data, off, len, c);
    for (i = 0; i < len; i++) {
        s[i].byte1 = c[i] >> 8;
        s[i].byte2 = c[i] & 255;
    }
    XSetFont(dpy, g->gc, fs->fid);
    XDrawString16(dpy, g->win, g->gc, X(x), Y(y), s, len);
    if (g->font) XSetFont(dpy, g->gc, g->font->fid);
    free(c);
    free(s);
    XFlush(dpy);
}

/* Locking: view areas in window coordinates; 1 when locked, 2 when handed back, 0 on failure */

static void viewArea(JNIEnv *env, jobject id, int *x, int *y, int *w, int *h) {
    *x = (*env)->GetIntField(env, id, idX);
    *y = (*env)->GetIntField(env, id, idY);
    *w = (*env)->GetIntField(env, id, idW);
    *h = (*env)->GetIntField(env, id, idH);
}

JNIEXPORT jint JNICALL Java_sun_awt_motif_X11Graphics_X11LockViewResources(JNIEnv *env,
        jobject self, jobject id) {
    int x, y, w, h, i, j;
    XImage *im;
    jintArray a;
    jint *p;
    GFX 0;
    viewArea(env, id, &x, &y, &w, &h);
    if (!((*env)->GetIntField(env, id, idMethod) & LOCK_READ)) return 1;
    im = XGetImage(dpy, g->win, x, y, w, h, AllPlanes, ZPixmap);
    if (!im) return 0;
    a = (*env)->GetObjectField(env, id, idPixels);
    p = (*env)->GetIntArrayElements(env, a, NULL);
    for (j = 0; j < h; j++) {
        for (i = 0; i < w; i++) p[j * w + i] = XGetPixel(im, i, j);
    }
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    XDestroyImage(im);
    return 1;
}

JNIEXPORT jint JNICALL Java_sun_awt_motif_X11Graphics_X11UnLockViewResources(JNIEnv *env,
        jobject self, jobject id) {
    int x, y, w, h, i, j;
    XImage *im;
    jintArray a;
    jint *p;
    GFX 0;
    viewArea(env, id, &x, &y, &w, &h);
    if (!((*env)->GetIntField(env, id, idMethod) & LOCK_WRITE)) return 2;
    im = XCreateImage(dpy, vis, depth, ZPixmap, 0, malloc(w * h * 4), w, h, 32, 0);
    a = (*env)->GetObjectField(env, id, idPixels);
    p = (*env)->GetIntArrayElements(env, a, NULL);
    for (j = 0; j < h; j++) {
        for (i = 0; i < w; i++) XPutPixel(im, i, j, (unsigned long) (unsigned) p[j * w + i]);
    }
    (*env)->ReleaseIntArrayElements(env, a, p, JNI_ABORT);
    XSetFunction(dpy, g->gc, GXcopy);
    XPutImage(dpy, g->win, g->gc, im, 0, 0, x, y, w, h);
    XSetFunction(dpy, g->gc, g->xorMode ? GXxor : GXcopy);
    XDestroyImage(im);
    XFlush(dpy);
    return 2;
}

/* The mono area starts clear; its set bits are painted in the foreground through a stipple. */
JNIEXPORT jint JNICALL Java_sun_awt_motif_X11Graphics_X11getMonoImageData(JNIEnv *env,
        jobject self, jobject id) {
    jbyteArray a = (*env)->GetObjectField(env, id, idBits);
    jbyte *b;
    GFX 0;
    b = (*env)->GetByteArrayElements(env, a, NULL);
    memset(b, 0, (*env)->GetArrayLength(env, a));
    (*env)->ReleaseByteArrayElements(env, a, b, 0);
    return 1;
}

JNIEXPORT jint JNICALL Java_sun_awt_motif_X11Graphics_X11putMonoImageData(JNIEnv *env,
        jobject self, jobject id) {
    int x, y, w, h;
    jbyteArray a = (*env)->GetObjectField(env, id, idBits);
    jbyte *b;
    Pixmap bm;
    GFX 0;
    viewArea(env, id, &x, &y, &w, &h);
    if (w <= 0 || h <= 0) return 2;
    b = (*env)->GetByteArrayElements(env, a, NULL);
    bm = XCreateBitmapFromData(dpy, g->win, (char *) b, w, h);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    XSetStipple(dpy, g->gc, bm);
    XSetTSOrigin(dpy, g->gc, x, y);
    XSetFillStyle(dpy, g->gc, FillStippled);
    XFillRectangle(dpy, g->win, g->gc, x, y, w, h);
    XSetFillStyle(dpy, g->gc, FillSolid);
    XFreePixmap(dpy, bm);
    XFlush(dpy);
    return 2;
}
