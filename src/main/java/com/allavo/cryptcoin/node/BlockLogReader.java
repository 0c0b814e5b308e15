package com.allavo.cryptcoin.node;

import com.allavo.cryptcoin.protocol.Block;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * <code>BlockLogReader</code> is a simple runnable which reads a block log
 * file and plays it back into a block tree.
 * 
 */
final class BlockLogReader implements Runnable {

	/** Node to which logged blocks are played back */
	private Node node;
	
	/** Log file to read from */
	private final File logFile;
	
	/**
	 * Constructor. Creates a new <code>BlockLogReader</code> that will read
	 * blocks into the given node from the given log file upon execution.
	 * @param node Node to which logged blocks are played back
	 * @param logFile Log file to read from
	 */
	BlockLogReader(Node node, File logFile) {
		this.node = node;
		this.logFile = logFile;
	}
	
	/**
	 * Runnable interface; begins reading logged blocks into the block tree.
	 */
	public final void run() {
        // Read block log
        ObjectInputStream blockStream = null;
        try {
        	blockStream = new ObjectInputStream(new FileInputStream(logFile));
        	
        	try {
        		for (;;) {
	        		Object object = blockStream.readObject();
	        		if (!(object instanceof Block)) {
	        			throw new IOException("Corrupted block archive");
	        		}
	        		NodeBlock block = new NodeBlock((Block)object);
	        		node.blockTree.addBlock(block);
      	        }
        	} catch (EOFException eof) {
        		// Silently terminate loop when EOF is encountered
        	}
        } catch (FileNotFoundException e1) {
        	// Not having an archive file is fine
        } catch (IOException e2) {
        	Log.log(Log.ERROR, "Error reading block log: " + e2);
        } catch (ClassNotFoundException cnfe) {
        	Log.log(Log.ERROR, "Error reading block log: " + cnfe);
        } finally {
        	if (blockStream != null) {
        		try {
					blockStream.close();
				} catch (IOException e) {
					Log.log(Log.ERROR, "Error reading block log: " + e);
				}
        	}
        }
            
	}

}
