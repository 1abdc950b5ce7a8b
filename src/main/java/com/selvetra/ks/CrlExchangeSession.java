/*
 * Holds one TCP connection to the CRL server and exchanges framed messages over it. send writes a
 * type byte, a 4-byte length and the payload, and receive reads one such frame and returns only
 * its payload. Connecting and every blocking read share a 10-second timeout.
 */
package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * CRL 검증 서버와의 소켓 세션. 메시지 한 개는 [종류 1 바이트][길이 4 바이트 big-endian][데이터] 이다.
 */
public class CrlExchangeSession {

    private static final int TIMEOUT_MS = 10000;

    private final DataInputStream in;
    private final DataOutputStream out;

    public CrlExchangeSession(String host, int port) throws CrlSessionException {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException | IllegalArgumentException e) {
            throw new CrlSessionException(e);
        }
    }

    public void send(byte[] data, byte type) throws IOException {
        out.writeByte(type);
        // DataOutputStream.writeInt writes the length big-endian, matching the 4-byte length that
        // receive reads back with readInt.
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** 다음 메시지의 데이터를 준다. 서버가 연결을 닫았으면 null. */
    public byte[] receive() throws IOException {
        try {
            // The type byte is read and discarded. EOF here, before any byte of a new frame,
            // counts as a clean close and gives null, while EOF later in the frame propagates as
            // EOFException.
            in.readByte();
        } catch (EOFException e) {
            return null;
        }
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
}
