package com.telsavo.media;

import java.nio.ByteBuffer;

/* 声音缓冲：引擎填写的 direct buffer 和写给 AudioTrack 的数组 */
class BufObj {
    byte[] byteArray;
    ByteBuffer dbuffer;
    int size;
}
