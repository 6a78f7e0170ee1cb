/*
 * Drives the player's plane: initPlane loads per-type stats, and update runs once per tick. Each
 * tick it burns distance, fires or recharges the special, releases timed gun volleys into the
 * shared BulletPool, climbs and steers, then publishes the screen position to GameState. checkHits
 * settles collisions, and render draws the plane, shadow and HUD. All state is static, so every
 * instance shares one plane. Positions carry eight fractional bits. refillBombs and triggerSpecial
 * only set a timer or flag that the next update acts on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simulated flight mechanics, player plane, shooting, bombs, and rendering.
 */
public class Flight 
{
	public static int baseSpeed = 1024*2;
	public static int slowSpeed = 1024;
	public static int turnStep = 1024;
	public static int maxX = 64000;
	public static int cruiseSpeed = 1024*1 + 512;
	public static int drag = 1024;
	public static int driftStep = 1024;
	public static int maxAltitude = 43520;
	/**
	 * Player bullet pool; initPlane frees every slot by setting its kind to -1, as the kind >= 0
	 * test in checkHits treats enemy slots.
	 */
	public static BulletPool bullets = new BulletPool();
	public static byte ammo;
	public static byte maxAmmo;
	public static byte planeType;
	public static byte fireInterval;
	public static byte burstsPerVolley;
	/**
	 * Ticks left in the current volley; update fires whenever it is a multiple of fireInterval and
	 * counts down only while fuel is above zero.
	 */
	public static byte fireTimer;
	public static int bonus;
	public static int rechargeLevel;
	/**
	 * Set to 1 by triggerSpecial and cleared by the next update, which launches the special.
	 */
	public static int specialOn;
	public static int bombs;
	/**
	 * Height in 1/256 pixels above the screen bottom; playerY is screenHeight minus altitude>>8.
	 */
	public static int altitude = 9728;
	public static int xStep = 512;
	public static int climbStep = 512;
	/**
	 * Horizontal position; xPos>>8 is scaled by screenWidth/256, e.g. 32000>>8 = 125 on a 240-wide
	 * screen gives (125*240)>>8 = 117.
	 */
	public static int xPos = 0;
	public static int tilt = 0;
	public static int holdCount = 0;
	public static int steer = 0;
	public static int climb = 0;
	public static int tiltAngle = 0;
	public static Sprite planeSprite = new Sprite();
	public static Sprite shadowSprite = new Sprite();
	
	public static int hitWidth;
	public static int hitHeight;
	public static int equipment;
	/**
	 * Each volley costs fuelUse; the HUD bar is fuel*56/10000 pixels wide, 56 when full.
	 */
	public static int fuel;
	public static int fuelUse;
	/**
	 * Starts at 100000; the HUD marker sits at 72 + distance*32/100000, moving from 104 down to
	 * 72.
	 */
	public static int distance;
	public static int distanceStep;
	public static Image gradeImage;
	public static Image hudImage;
	public static Image fuelBar;
	
	public Flight(String planePath)
	{
		planeSprite.load(planePath, 32, 32, 1, 0, 0);
		shadowSprite.load("/plane1shad.png", 16, 16, 1, 0, 0);

		// Any load failure is swallowed, leaving the remaining images null.
		try
		{
			gradeImage = Image.createImage("/grade.png");
			hudImage = Image.createImage("/gui.png");
			// The 56-pixel bar is 14 copies of a 4-wide, 9-high slice of grade.png taken at x=12;
			// render crops it to show fuel.
			fuelBar = Image.createImage(14*4, 9+1);
		
			Graphics fgc = fuelBar.getGraphics();
	
			for (int a = 0; a < 14; a++)
			{
				fgc.drawRegion(gradeImage, 12, 0,  3+1, 9, 0, a*4, 0, 0);
			}
		}
		catch (Exception e)
		{
		}
	}
	

	/**
	 * Resets every flight field for a new run; the static defaults above hold only until this
	 * runs. Set planeType and equipment first.
	 */
	public void initPlane()
	{
		baseSpeed = 1024*2;
		slowSpeed = 1024/4;
		turnStep = 1024/4;
		maxX = 64000;
		cruiseSpeed = 1024*1 + 512;
		drag = 1024/4;
		driftStep = 1024/4;
		maxAltitude = 49920;
		tiltAngle = 0;
		rechargeLevel = 100;
		specialOn = 0;
		fuel = 10000;
		distance = 1000*100;

		xPos = 0;
		tilt = 0;
		holdCount = 0;
		steer = 0;
		climb = 0;
		fireTimer = 0;
		
		for (int a = 0; a < bullets.maxBullets; a++)
			bullets.kind[a] = -1;
		
		// Types 0 and 1 have their own cases; any other value gets the third plane.
		switch (planeType)
		{
			case 0:
				altitude = 4096; 
				// Starting ammo shrinks as GameState.flag grows: 6 at flag 0, 3 at flag 1.
				ammo = maxAmmo = (byte)(6-GameState.flag*3);
				planeSprite.load("/plane1.png", 32, 32, 1, 0, 0);
				fireInterval = 6; // Number of ticks between each burst of fire.
				burstsPerVolley = 6; // Number of bursts fired per trigger.
				xStep = 1024;
				climbStep = 1024;
				bonus = 5;
				hitHeight = 16;
				hitWidth = 16;
				
				
				fuelUse = 25;
				distanceStep = 10;
				bombs = 0;
				// Equipment 2 cuts the distance charged per move from 10 to 7.
				if (equipment == 2)
					distanceStep = 7; 
				
				if (equipment == 0)
					bombs = 1;
				else if (equipment == 1)
					bombs = 2;
						
			break;
			
			case 1:
				altitude = 1024*3+512; 
				ammo = maxAmmo = (byte)(8-GameState.flag*4);
				planeSprite.load("/plane2.png", 36, 33, 1, 0, 0);
				fireInterval = 4; 
				burstsPerVolley = 6; // Number of bursts fired per trigger.
				xStep = 1024+256;
				climbStep = 1024+256;
				bonus = 10;
				hitHeight = 16;
				hitWidth = 16;
				fuelUse = 20;
				distanceStep = 12;
				if (equipment == 2)
					distanceStep = 9;
				
				bombs = 0;
				
				if (equipment == 0)
					bombs = 1;
				else if (equipment == 1)
					bombs = 2;
				
			break;
			
			default:
				altitude = 1024*7+512;
				ammo = maxAmmo = (byte)(10-GameState.flag*5);
				planeSprite.load("/plane3.png", 54, 44, 2, 0, 0);	
				fireInterval = 6; 
				burstsPerVolley = 6; // Number of bursts fired per trigger.
				xStep = 512+256;
				climbStep = 512+256;
				bonus = 100;
				hitHeight = 20;
				hitWidth = 20;
				fuelUse = 30;
				distanceStep = 12;
				bombs = 0;
				
				if (equipment == 0)
					bombs = 5;
				else if (equipment == 1)
					bombs = 6;
				else if (equipment == 2)
					bombs = 7;
				
			break;
		}
	}		

	/**
	 * Moves altitude by climbStep when climb is 1 or -1, charging distanceStep per move. The top
	 * is capped at maxAltitude (195 pixels). The per-type floor applies only while descending, so
	 * a starting altitude below it holds until the first descent.
	 */
	public void applyClimb()
	{
		if (climb == 1)
		{
			altitude += climbStep;
			
			if (!GameState.unlimitedSupplies)
				distance -= distanceStep;
			
			if (planeType == 0)
			{
				if (specialOn == 1) 
					altitude+=2;
			}
		
			if (altitude > maxAltitude)
				altitude = maxAltitude;			
		}
		
		if (climb == -1)
		{
			altitude -= climbStep;
			
			if (!GameState.unlimitedSupplies)
				distance -= distanceStep;

			if (planeType == 0)
			{
				if (specialOn == 1) 
					altitude-= 2;
			}

			// Clamp to the plane's minimum altitude.
			switch (planeType)
			{
				case 0:
					if (altitude < 1024*9+512)
						altitude = 1024*9+512;
				break;
				
				case 1:
					if (altitude < 1024*11)
						altitude = 1024*11;
				break;
				
				case 2:
					if (altitude < 1024*12)
						altitude = 1024*12;
				break;
			}
		}
	}
	
	/**
	 * One tick in fixed order: distance, special, gun, bullets, climb, steering, then
	 * GameState.playerX/playerY. Distance falls here and again for each active steer or climb, so
	 * a type 0 plane that steers and climbs loses 30 per tick.
	 */
	public void update(int scrollSpeed, ExplosionManager explosionManager, EnemyManager enemyManager)
	{
		// Reduce the remaining distance every tick.
		
		if (!GameState.unlimitedSupplies)
			distance -= distanceStep;
		
		// Fire the special if it was triggered, otherwise recharge it.
		
		if (specialOn == 1)
		{
			// The special costs a bomb and empties the recharge. triggerSpecial sets it only at
			// full charge with a bomb left.
			rechargeLevel = 0;
			specialOn = 0;
			
			if (!GameState.unlimitedSupplies)
				bombs--;
			
			// y is 55*1024 minus altitude, e.g. 56320 - 12288 = 44032 at altitude 12288; the gun
			// shots below use the same origin.
			bullets.fire(xPos, (55*1024) - altitude, 64, (byte)2);
		}
		else
		{
			// Recharge climbs one per tick, so the special is ready 100 ticks after firing.
			if (rechargeLevel < 100)
				rechargeLevel++;
			
			if (rechargeLevel > 100)
				rechargeLevel = 100;
		}				
				
		// Fire weapon.
		
		if (fireTimer > 0)
		{
			if (fuel > 0)
			{
				// With interval 6 and a timer of 36, volleys fire at 36, 30, ..., 6, which makes
				// six; at 0 the outer test stops.
				if (fireTimer % fireInterval == 0)
				{
					if (!GameState.unlimitedSupplies)
						fuel -= fuelUse;
					// Type 0 fires two kind-4 shots 2.5*1024 to either side. Type 1 fires two
					// kind-5 shots with different third arguments. Other types fire three shots
					// whose third argument shifts by 12 per steer direction.
					if (planeType == 0)
					{
						bullets.fire(xPos+(1024*5/2), (55*1024) - altitude, 64, (byte)4);
						bullets.fire(xPos-(1024*5/2), (55*1024) - altitude, 64, (byte)4);				
					}
					else if (planeType == 1)
					{
						bullets.fire(xPos+(1024*3+256), (55*1024) - altitude, 67, (byte)5);
						bullets.fire(xPos-(1024*3+256), (55*1024) - altitude, 61, (byte)5);				
					}
					else
					{
						bullets.fire(xPos, (55*1024) - altitude, 64 - (steer*12), (byte)4);
						bullets.fire(xPos+1024*4+512, (55*1024) - altitude, 64 - (steer*12), (byte)5);
						bullets.fire(xPos-(1024*4+512), (55*1024) - altitude, 64 - (steer*12), (byte)5);				
					}
				}
			
				// Counting down needs fuel, so an empty tank freezes the volley instead of ending
				// it.
				fireTimer--;
			}
		}

		bullets.update(scrollSpeed, explosionManager, enemyManager);
	
		applyClimb();

		// Apply flight calculations and physics.

		tilt = 0;
		
		if (steer == 1)
		{
			xPos += xStep;
			
			if (!GameState.unlimitedSupplies)
				distance -= distanceStep;

			if (planeType == 0)
			{
				if (specialOn == 1) 
					xPos+=2;
			}

			// Right edge is maxX, 250 after the shift; the left edge below is 1280, or 5.
			if (xPos > maxX)
				xPos = maxX;
			
			// Tilt grows 2 per tick to ±20, so a full bank takes ten ticks.
			if (tiltAngle < 20)
				tiltAngle+=2;
		}

		if (steer == -1)
		{
			xPos -= xStep;
			
			if (!GameState.unlimitedSupplies)
				distance -= distanceStep;
			
			if (planeType == 0)
			{
				if (specialOn == 1) 
					xPos-=2;
			}

			if (xPos < 1024+256)
				xPos = 1024+256;
			
			if (tiltAngle > -20)
				tiltAngle-=2;
		}

		if (steer == 0)
		{
			// Integer halving eases back: 20, 10, 5, 2, 1, 0.
			if (tiltAngle != 0)
				tiltAngle/=2;
		}
		
		// tilt is -2..2, so sprite frame 2+tilt runs 0..4, with 2 level.
		tilt = tiltAngle/10;
		
		GameState.playerX = (((xPos>>8)*GameState.screenWidth)>>8);
		GameState.playerY = GameState.screenHeight-(altitude>>8);
	}

	public void render(Graphics gc, int scrollX)
	{
		bullets.draw(gc, scrollX);
		
		// Shadow sits 12 pixels right of and 20 below the plane, with the same tilt frame.
		shadowSprite.drawFrame(gc, 12+(((xPos>>8)*GameState.screenWidth)>>8), GameState.screenHeight-(altitude>>8)+20, 2+tilt);
		
		// Plane 3 is always drawn with frame 0, the other planes use their tilt frame.
		
		if (planeType == 2)
			planeSprite.drawFrame(gc, (((xPos>>8))*GameState.screenWidth)>>8, GameState.screenHeight-(altitude>>8), 0);
		else
			planeSprite.drawFrame(gc, (((xPos>>8))*GameState.screenWidth)>>8, GameState.screenHeight-(altitude>>8), 2+tilt);
	
		// Ammo icons run leftward from x=58 every 5 pixels; bomb icons below run rightward from
		// x=0 every 8.
		for (int a = 0; a < ammo; a++)
		{
			gc.drawRegion(gradeImage, 0, 0, 10, 9, 0, 58-a*5, 196, 0);
		}

		for (int a = 0; a < bombs; a++)
		{
			gc.drawRegion(gradeImage, 30, 0, 10, 9, 0, a*8, 2, 0);
		}
		
		gc.drawImage(hudImage, 69, 194, 0);
	
		gc.setColor(0XFF0000);
		// Crops the prebuilt bar: fuel 5000 shows 28 of 56 pixels.
		gc.drawRegion(fuelBar, 0, 0, (fuel*56)/10000, 9, 0, 110, 196, 0);

		// Bright centre line at the distance marker, with darker lines either side starting 4
		// pixels lower.
		gc.drawLine(72+(((distance*32)/100000)), 194, 72+(((distance*32)/100000)), 204);
		gc.setColor(0xaa0000);
		gc.drawLine(72+(((distance*32)/100000))+1, 194+4, 72+(((distance*32)/100000))+1, 204);
		gc.drawLine(72+(((distance*32)/100000))-1, 194+4, 72+(((distance*32)/100000))-1, 204);

		gc.setColor(0XFF0000);
	}
	
	/**
	 * Player bullets hit enemies first, then enemy projectiles and enemy bodies are tested against
	 * the plane. Each loop stops at its first hit, so at most one projectile and one enemy hurt
	 * the plane per call.
	 */
	public void checkHits(EnemyManager enemyManager, ExplosionManager explosionManager)
	{
		bullets.checkHits(enemyManager, explosionManager);
		
		// See if the enemy bullets hit the player.
		
		for (int a = 0; a < enemyManager.projectiles.maxBullets; a++)
		{
			if (enemyManager.projectiles.kind[a] >= 0)
			{
				// Projectiles use hitWidth/hitHeight whole around the plane centre; bodies below
				// use half of them plus the enemy's half extents.
				if (Math.abs((enemyManager.projectiles.posX[a]>>8) - (xPos>>8)) < hitWidth)
				{
					if (Math.abs((enemyManager.projectiles.posY[a]>>8) - (GameState.screenHeight-(altitude>>8))) < hitHeight)
					{
						// Reduce ammo by the projectile's damage.
						
						if ((enemyManager.projectiles.life[a]+(enemyManager.projectiles.life[a]*GameState.flag)) > 0)
						{
							if (!GameState.invulnerable)
								ammo-=(enemyManager.projectiles.life[a]+(enemyManager.projectiles.life[a]*GameState.flag));
							GameState.damageTaken += enemyManager.projectiles.life[a]+(enemyManager.projectiles.life[a]*GameState.flag);
						}
						
						if (GameState.soundOn)
							GameState.sounds.playExplosion();
						
						// Power falls by the unscaled life; above zero the projectile stays live
						// and can hit again next call.
						enemyManager.projectiles.power[a]-=enemyManager.projectiles.life[a];
						
						if (enemyManager.projectiles.power[a] <= 0)
						{
							explosionManager.spawnExplosion(enemyManager.projectiles.posX[a]>>8, enemyManager.projectiles.posY[a]>>8, 0, false);
							enemyManager.projectiles.kind[a]=-1;
						}
				
						break;						
					}
				}			
			}
		}
		
		for (int a = 0; a < enemyManager.maxEnemies; a++)
		{
			if (enemyManager.state[a] >= 0)
			{
				if ((enemyManager.typeFlags[enemyManager.state[a]] & 1) == 0) // Enemies with flag bit 1 set don't collide with the player.
				{
					if (Math.abs((enemyManager.posX[a]>>8) - (xPos>>8)) < enemyManager.halfWidth[a]+(hitWidth>>1))
					{
						if (Math.abs((enemyManager.posY[a]>>8) - (GameState.screenHeight-(altitude>>8))) < enemyManager.halfHeight[a]+(hitHeight>>1))
						{
							// Ammo and the enemy's strength wear each other down.
							
							if (ammo < enemyManager.strength[a]+(enemyManager.strength[a]*GameState.flag))
							{
								enemyManager.strength[a]-=ammo;
								
								if (!GameState.invulnerable)
									ammo = 0;
							}
							else
							{
								if ((enemyManager.strength[a]+(enemyManager.strength[a]*GameState.flag)) > 0)
								{
									if (!GameState.invulnerable)
										ammo-=(enemyManager.strength[a]+(enemyManager.strength[a]*GameState.flag));
									GameState.damageTaken += enemyManager.strength[a]+(enemyManager.strength[a]*GameState.flag);
								}
								enemyManager.strength[a] = 0;
							}
							
							break;
						}
					}
				}				
			}
		}
	}
	
	public void refillBombs()
	{
		// Starts a volley while keeping the firing phase: interval 6, 6 bursts and timer 13 give
		// 36+1 = 37, so the next shot is one tick away at 36.
		fireTimer = (byte)((fireInterval*burstsPerVolley)+(fireTimer % fireInterval));
	}
	
	public void triggerSpecial()
	{
		// Needs full recharge and a bomb left; otherwise the request is dropped.
		if (rechargeLevel < 100)
			return;

		if (bombs <= 0)
			return;
		
		specialOn = 1;
	}
}
