/*
 * Turns byte-array chunks handed over by writer threads into a blocking InputStream. write adds
 * each non-empty chunk to the queue and signals the condition under the lock. read serves bytes
 * from the current chunk and polls the next one when it runs out. While the queue is empty and
 * completeWrite has not been called, read waits on the condition. After completion, an empty queue
 * reads as -1.
 */
package ai.doudou.volc_tos;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ConcurrentStream extends InputStream {
    // 存储数据块的队列
    private final ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<>();
    /**
     * The chunk being read and the next index in it; only read touches these, and it does so
     * outside the lock.
     */
    private byte[] buffer;
    private int bufferReadPos;
    /**
     * Read and written only while holding the lock, so the lock carries the flag between threads.
     */
    private boolean isWriteCompleted = false; // 标记写入是否完成
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition dataAvailableEvent = lock.newCondition();

    public void completeWrite() {
        lock.lock();
        try{
            isWriteCompleted = true;
            dataAvailableEvent.signalAll();
        }finally {
            lock.unlock();
        }
    }

    @Override
    public int read() throws IOException {
        // 如果当前buffer为空或用完了，则尝试从队列中取一个新的buffer
        if (buffer == null || buffer.length == 0 || bufferReadPos >= buffer.length) {
            if (queue.isEmpty()){
                lock.lock();
                try {
                    // Looping guards against spurious wakeups; it exits once a chunk is queued or
                    // writing is completed.
                    while (!isWriteCompleted && queue.isEmpty()) {
                        dataAvailableEvent.await();
                    }
                }catch (InterruptedException e){
                    // The interrupt is kept and reported, so it is not taken for the end of data.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }finally {
                    lock.unlock();
                }
            }
            bufferReadPos = 0;
            // Yields null when writing completed with the queue empty; the check below turns that
            // into -1.
            buffer = queue.poll();
        }

        // 判断是否已经读取完所有数据
        if (buffer == null || buffer.length == 0) {
            return -1; // 数据已经读取完毕
        }

        // 否则，从当前buffer中读取下一个字节
        return buffer[bufferReadPos++] & 0xFF; // 保证返回值在0 - 255之间
    }

    // 写入一个数据块
    public void write(byte[] bytes) throws IOException {
        lock.lock();
        try{
            if (isWriteCompleted) {
                throw new IOException("Stream is closed, cannot write data");
            }
            // The array is queued as is, not copied, so the caller must not change it after
            // writing.
            if (bytes.length > 0) queue.add(bytes); // an empty chunk would read as the end
            dataAvailableEvent.signal();
        }finally {
            lock.unlock();
        }
    }

}
