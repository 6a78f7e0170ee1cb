/*
 * Keeps a fixed pool of explosion slots: spawnExplosion fills the first free one, and
 * drawExplosions both renders and ages every active one, so an animation only moves forward on
 * frames where it is drawn. A slot is free while its explosionType is negative, and the
 * constructor starts every slot free.
 */
import javax.microedition.lcdui.Graphics;

public class ExplosionManager {

	/**
	 * Sizes every per-slot array; when all slots are busy, spawnExplosion drops the request
	 * without a trace.
	 */
	public static byte maxExplosions = 30; 
	private static byte spriteTypeCount = 3;                        
	private static Sprite[] sprites = new Sprite[spriteTypeCount];                   
	private static short[] posX = new short[maxExplosions];  
	private static short[] posY = new short[maxExplosions]; 	    
	public static byte[] explosionType = new byte[maxExplosions];	
	private static short[] frameCount = new short[maxExplosions];                   
	private static byte[] frameDivisor = new byte[maxExplosions];                           
	private static short[] elapsed = new short[maxExplosions];	
	private static int scanIndex;
	
	public ExplosionManager() {
		// Alocare explozii
	 	for(int i = 0; i < spriteTypeCount; ++i) {       
	 	    sprites[i] = new Sprite();
	 	}	 	
	    // Incarcare sprites
	 	sprites[0].load("/explo0.png", 16, 16, 3, 2, 0);    
	 	sprites[1].load("/explo1.png", 32, 32, 3, 2, 0);
	 	sprites[2].load("/explo2.png", 16, 16, 3, 3, 0);
	 	// Initare explozii
	 	for (int i = 0; i < maxExplosions; ++i) {
            explosionType[i] = -1;
        } 		
	}
	
	/**
	 * _type indexes sprites, so it must be 0 to 2.
	 */
	public void spawnExplosion(int _x, int _y, int _type, boolean _playIt) {
		// Spawnez o explozie
		for (int i = 0; i < maxExplosions; ++i) {
			if (explosionType[i] < 0) { 
				posX[i] = (short)_x;
				posY[i] = (short)_y;
				frameCount[i] = (short) sprites[_type].frameCount;
				// Viteza animatiei per tip
				switch(_type) {
					case 0:
						// frameDivisor is the number of draws each animation frame stays on
						// screen, so type 1 plays at half the speed of types 0 and 2.
						frameDivisor[i] = 2;
						break;
					case 1: 
						frameDivisor[i] = 4;
						// Sound plays only for type 1, and only when GameState.soundOn and _playIt
						// are both true.
						if (GameState.soundOn && _playIt) {
							GameState.sounds.playExplosion();
						}
						break;
					case 2:
						frameDivisor[i] = 2;
						break;						
					default:
						frameDivisor[i] = 1; 					
				}
				explosionType[i] = (byte) _type;
				elapsed[i] = 0;                                
				break;
			}
		}
	}

	public void drawExplosions(Graphics _g, int _cam) {
    	// desenez exploziile active
		for (scanIndex = 0; scanIndex < maxExplosions; ++scanIndex)
	      if (explosionType[scanIndex] >= 0) {
	    	  sprites[explosionType[scanIndex]].drawFrame(
	          _g, 
	          posX[scanIndex] - _cam,
	          posY[scanIndex],
	          elapsed[scanIndex] / frameDivisor[scanIndex]);
	    	  elapsed[scanIndex]++;
	    	  // The slot frees only after the last frame has shown for its full time: with 8
	    	  // frames and divisor 2, frame 7 shows at elapsed 14 and 15, and the slot frees at
	    	  // 16.
	    	  if(elapsed[scanIndex] >= frameCount[scanIndex] * frameDivisor[scanIndex])
	    		  explosionType[scanIndex] = -1;
	    }
	}	
}
