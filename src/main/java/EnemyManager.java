import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy slots live in parallel static arrays indexed 0..maxEnemies-1. state[i] is -1 for a free
 * slot, -2 for a wreck, and otherwise the enemy type index. Positions are pixels shifted left by
 * 8, so 100 px is stored as 25600.
 */
public class EnemyManager
{

	public static Sprite[] spriteTypes;

	// umbrele pregenerate
	public static Sprite roundShadow = new Sprite();
	public static Sprite plane1Shadow = new Sprite();
	public static Sprite plane2Shadow = new Sprite();
	public static Sprite roShadow = new Sprite();

	// limita hardcodat =(
	public static int maxEnemies = 20;

	// tipuri de inamici
	public static short typeCount;
	public static byte[] typeSpriteIndex, typeWeapon, typeBullet;
	public static short[] typeWidth, typeHeight, typeStrength;
	public static byte[] typeFlags;	// bit0=se misca odata cu fundalul, bit1=tinteste jucatorul
	/**
	 * Indexed [path][step]. Angles run 0..255 for a full turn and index the cos/sin tables; 64
	 * points up the screen because y is subtracted.
	 */
	public static short[][] pathAngle, pathSpeed;
	public static byte[][] pathDuration;
	public static byte[] pathLength;

	// seturile de path-uri
	public static int pathSetCount = 0;

	// spriteurile necesare
	public static int spriteTypeCount;
	public byte[] spriteWidth;
	public byte[] spriteHeight;
	public byte[] spriteFlags;

	public static int scanIndex, cellY;
	public int cellMinX, cellMinY, cellMaxX, cellMaxY;

	// inamicii din nivel + spawn
	public static int enemyCount = 0;
	public static byte[] spawnType, spawnPath;
	public static short[] spawnHeading, spawnTime, spawnX, spawnY;

	public static int groupCount = 0;
	public static byte[][] spawnGroups;

	// armele
	public static byte weaponTypeCount;
	public static byte[][] typeWeaponMap;
	public static byte[] typeReload;
	public static byte weaponGroupCount;
	public static byte[][] weaponSequences;

	// Bullet pool
	public static BulletPool projectiles = new BulletPool();

	// parametri spawnuri
	public static int[] offsetX = new int[maxEnemies];
	public static int[] offsetY = new int[maxEnemies];
	public static byte[] pathStep = new byte[maxEnemies];	// index pas curent din path
	public static short[] cooldown = new short[maxEnemies];

	// pozitii sprite in lume
	public static int[] posX = new int[maxEnemies];
	public static int[] posY = new int[maxEnemies];
	public static short[] pathIndex = new short[maxEnemies];

	// stari inamici
	public static byte[] state = new byte[maxEnemies];
	public static short[] halfWidth = new short[maxEnemies];
	public static short[] halfHeight = new short[maxEnemies];
	/**
	 * Set from typeStrength for a live enemy, and a value of 0 or below marks it destroyed. For a
	 * wreck (state -2) it holds the enemy type index instead.
	 */
	public static short[] strength = new short[maxEnemies];
	public static byte[] weaponGroup = new byte[maxEnemies];
	public static short[] animFrame = new short[maxEnemies];
	public static byte[] parentSlot = new byte[maxEnemies]; // -1 fara parinte, -2 lider de grup

	// home = pozitia normala
	public static int[] homeX = new int[maxEnemies];
	public static int[] homeY = new int[maxEnemies];

	// cursor pentru urmatorul spawn
	public static int spawnCursor = 0;

	/**
	 * Each loader catches its own exceptions, so a missing or short file leaves its arrays null or
	 * partly filled instead of failing construction.
	 */
	public EnemyManager()
	{
		loadPathSet("/allpaths.pth");
		loadSpriteTypes("/enemies.all");
		loadWeapons("/allweapons.wpn");
		roundShadow.load("/roundshadow.png", 16, 16, 2, 0, 0);
		plane1Shadow.load("/plane1shad.png", 16, 16, 1, 0, 0);
		plane2Shadow.load("/plane2shad.png", 16, 16, 0, 0, 0);
		roShadow.load("/roshad.png", 16, 16, 2, 0, 0);
	}

	// spawnGroup : pentru fiecare membru al grupului
	// ocup un slot liber si il leg de slotul liderului
	// (grupul in octetul superior, slotul in cel inferior)
	public void spawnGroup(int _slot)
	{
		// Unpacks the value spawnEnemy returned: 0x0205 gives group 2, slot 5.
		int _grIdx = _slot >> 8;
		int _slIdx = _slot & 0x000000FF;
		// Member 1 is the leader that spawnEnemy already placed. Member j's record sits at [3j-2]
		// for the type, [3j-1] for the x offset and [3j] for the y offset, with the member count
		// in [0].
		for (int i = 2; i <= spawnGroups[_grIdx][0]; ++i)
		{
			// When no slot is free, the member is silently skipped.
			for (int j = 0; j < EnemyManager.maxEnemies; ++j)
			{
				if (state[j] == -1)
				{
					// Offsets are signed pixel bytes scaled to the shifted position format.
					offsetX[j] = spawnGroups[_grIdx][i * 3 - 1] * 256;
					offsetY[j] = spawnGroups[_grIdx][i * 3] * 256;
					// Members do not follow a path; updateEnemies places them relative to the
					// parent slot every tick.
					pathIndex[j] = -1;
					state[j] = spawnGroups[_grIdx][i * 3 - 2];
					strength[j] = typeStrength[state[j]];
					weaponGroup[j] = typeWeapon[state[j]];
					animFrame[j] = 0;
					parentSlot[j] = (byte) _slIdx;
					halfHeight[j] = typeHeight[state[j]];
					halfWidth[j] = typeWidth[state[j]];
					cooldown[j] = 0;
					GameState.spawnedCount++;
					break;
				}
			}
		}
	}

	// spawnEnemy : ocup primul slot liber
	// cu inamicul din spawn-ul dat
	// returnez (grup << 8) + slot pentru lider
	// de grup, altfel -1
	// PARAMETRI
	// indexul spawn-ului
	public int spawnEnemy(int _spawn)
	{
		// Also stays -1 when every slot is taken, so a full table drops the spawn and its whole
		// group.
		int _ret = -1;
		for (int i = 0; i < maxEnemies; ++i)
		{
			if (state[i] == -1)
			{
				// A negative path index means no path. Then cooldown holds a fixed heading from
				// spawnHeading, which is later used as the fire direction and as the draw frame
				// (cooldown >> 4).
				if (spawnPath[_spawn] < 0)
				{
					cooldown[i] = spawnHeading[_spawn];
				} else
				{
					cooldown[i] = pathDuration[spawnPath[_spawn]][0];
				}
				pathStep[i] = 0;
				posX[i] = spawnX[_spawn] << 8;
				// spawnY=300, spawnTime=100 gives 220-200 = 20 px, stored as 5120.
				posY[i] = (GameState.screenHeight - (spawnY[_spawn] - spawnTime[_spawn])) << 8;
				pathIndex[i] = spawnPath[_spawn];
				if (spawnType[_spawn] < 0)
				{
					// Negative types encode groups: -1 is group 0 and -3 is group 2.
					int _grIdx = spawnType[_spawn] * -1 - 1;
					state[i] = spawnGroups[_grIdx][1];
					_ret = (_grIdx << 8) + i;
					parentSlot[i] = -2;
					// The leader jumps back here when a non-scrolling path ends.
					homeX[i] = spawnX[_spawn] << 8;
					homeY[i] = (GameState.screenHeight - (spawnY[_spawn] - spawnTime[_spawn])) << 8;
				} else
				{
					state[i] = spawnType[_spawn];
					parentSlot[i] = -1;
				}
				strength[i] = typeStrength[state[i]];
				weaponGroup[i] = typeWeapon[state[i]];
				animFrame[i] = 0;
				halfHeight[i] = typeHeight[state[i]];
				halfWidth[i] = typeWidth[state[i]];
				GameState.spawnedCount++;
				break;
			}
		}
		return _ret;
	}

	/**
	 * Frees every slot whose parent is _parent, wrecks included. It shares the static scanIndex
	 * with the grid loop in updateEnemies and is only called after that loop has finished.
	 */
	public void removeChildren(int _parent)
	{
		for (scanIndex = 0; scanIndex < maxEnemies; ++scanIndex)
		{
			if (parentSlot[scanIndex] == _parent)
			{
				state[scanIndex] = -1;
			}
		}
	}

	/**
	 * Returns one of eight headings from (_x,_y) toward (GameState.playerX, playerY): 0 right, 64 up,
	 * 128 left, 192 down. A ratio |dX/dY|*1000 below 400 counts as vertical and above 1600 as
	 * horizontal. With dX=30 and dY=-60 the ratio is 500, which gives 32. When dY is 0 and dX >=
	 * 0, the result is 0.
	 */
	public static int aimDirection(int _x, int _y)
	{
		// Returnez directia pentru nava player-ului
		int _dir = 0;
		int _dX = GameState.playerX - _x;
		int _dY = GameState.playerY - _y;

		if (_dY < 0)
		{
			// Target deasupra inamicului
			int _toXoverY = Math.abs(_dX * 1000 / _dY);
			if (_dX > 0)
			{
				if (_toXoverY < 400)
				{
					// Tinta aproape la aceeasi linie
					_dir = 64;
				} else
				{
					if (_toXoverY > 1600)
					{
						// Tinta aproape orizontala
						_dir = 0;
					} else
					{
						// Nord-Est
						_dir = 32;
					}
				}
			} else
			{
				if (_toXoverY < 400)
				{
					// Tinta aproape la aceeasi linie
					_dir = 64;
				} else
				{
					if (_toXoverY > 1600)
					{
						// Tinta aproape orizontala
						_dir = 128;
					} else
					{
						// Nord-Vest
						_dir = 96;
					}
				}
			}
		} else if (_dY > 0)
		{
			// Target sub enemy
			int _toXoverY = Math.abs(_dX * 1000 / _dY);
			if (_dX > 0)
			{
				if (_toXoverY < 400)
				{
					// Tinta aproape la aceeasi linie
					_dir = 192;
				} else
				{
					if (_toXoverY > 1600)
					{
						// Tinta aproape orizontala
						_dir = 0;
					} else
					{
						// Sud-Est
						_dir = 224;
					}
				}
			} else
			{
				if (_toXoverY < 400)
				{
					// Tinta aproape la aceeasi linie
					_dir = 192;
				} else
				{
					if (_toXoverY > 1600)
					{
						// Tinta aproape orizontala
						_dir = 128;
					} else
					{
						// Sud-Vest
						_dir = 160;
					}
				}
			}
		} else if (_dX < 0)
		{
			// Tinta la stanga, pe aceeasi orizontala
			_dir = 128;
		}

		return _dir;
	}

	public void updateEnemies(int _speed, ExplosionManager _explosions)
	{
		// _fireDir is this tick's fire direction. 0xC0 (192) fires straight down.
		int _fireDir = 0;
		boolean _alive = false;
		projectiles.update(_speed, _explosions, this);
		for (int i = 0; i < maxEnemies; ++i)
		{
			if (state[i] >= 0)
			{
				_alive = true;
				if (strength[i] == 1)
				{
					if (GameState.phase % 6 == 0 && state[i] != 23 && state[i] != 24)
					{	// explozie mica la fiecare 6 tickuri
						_explosions.spawnExplosion((posX[i] >> 8), (posY[i] >> 8) - 5, 2, true);
					}
				}
				_fireDir = 0xC0;
				// A child copies its parent's position. When the parent's slot number is lower it
				// has already moved this tick; when higher, the child uses last tick's position.
				if (parentSlot[i] >= 0)
				{
					posX[i] = posX[parentSlot[i]] + offsetX[i];
					posY[i] = posY[parentSlot[i]] + offsetY[i];
					if ((typeFlags[state[i]] & 2) > 0)
					{
						// reorientez tinta o data la 10 tickuri
						if ((GameState.phase + i) % 10 == 0)
						{
							_fireDir = aimDirection(posX[i] >> 8, posY[i] >> 8);
						} else
						{
							_fireDir = cooldown[i];
						}
						cooldown[i] = (short) _fireDir;
					} else
					{
						cooldown[i] = 0;
					}
				} else if (pathIndex[i] >= 0)
				{
					posX[i] += (pathSpeed[pathIndex[i]][pathStep[i]] * GameState.cosTable[pathAngle[pathIndex[i]][pathStep[i]]]) >> 8;
					// Subtracted because screen y grows downward.
					posY[i] -= (pathSpeed[pathIndex[i]][pathStep[i]] * GameState.sinTable[pathAngle[pathIndex[i]][pathStep[i]]]) >> 8;
					cooldown[i]--;
					if ((typeFlags[state[i]] & 1) == 1)
					{
						// Flag bit 0 adds the scroll speed, _speed pixels per tick.
						posY[i] += (_speed << 8);
					}
					// Sprites of kind 1 always fire down; other sprites fire along the current
					// path heading.
					if (spriteTypes[typeSpriteIndex[state[i]]].kind == 1)
					{
						_fireDir = 0xC0; // trage in jos
					} else
					{
						_fireDir = pathAngle[pathIndex[i]][pathStep[i]];
					}
				} else
				{
					// A parentless enemy off its path fires along the heading stored in cooldown,
					// set either at spawn or when the path ended.
					_fireDir = cooldown[i];
					posY[i] += (_speed << 8);
				}
				// hitbox actual
				cellMinX = (((posX[i] >> 8) - halfWidth[i]) >> 3);
				if (cellMinX < 0)
				{
					cellMinX = 0;
				}
				cellMaxX = (((posX[i] >> 8) + halfWidth[i]) >> 3);
				if (cellMaxX > 31)
				{
					cellMaxX = 31;
				}
				cellMinY = (((posY[i] >> 8) - halfHeight[i]) >> 3);
				if (cellMinY < 0)
				{
					cellMinY = 0;
				}
				cellMaxY = (((posY[i] >> 8) + halfHeight[i]) >> 3);
				if (cellMaxY > 25)
				{
					cellMaxY = 25;
				}
				for (scanIndex = cellMinX; scanIndex <= cellMaxX; ++scanIndex)
				{
					for (cellY = cellMinY; cellY <= cellMaxY; ++cellY)
					{
						GameState.grid[scanIndex][cellY] = (short) i;
					}
				}		
				// trag cu arma in functie de cadrul curent
				if (weaponGroup[i] >= 0)
				{
					// The map holds an entry count in [0], then (frame, sequence) pairs at [2j-1]
					// and [2j]. Only the first entry matching the current frame fires.
					for (int j = 1; j <= typeWeaponMap[weaponGroup[i]][0]; ++j)
					{
						if (typeWeaponMap[weaponGroup[i]][j * 2 - 1] == animFrame[i])
						{
							byte _ix = typeWeaponMap[weaponGroup[i]][j * 2];
							for (int k = 1; k <= weaponSequences[_ix][0]; ++k)
							{
								// Sequence entries are offsets added to _fireDir and wrapped into
								// 0..255: 192 + 80 = 272 becomes 16.
								int _dir = _fireDir + weaponSequences[_ix][k];
								if (_dir < 0)
								{
									_dir += 256;
								}
								if (_dir > 255)
								{
									_dir -= 256;
								}
								// Bullets start on the hitbox edge in the firing direction.
								projectiles.fire(
										posX[i] + (halfWidth[i] * GameState.cosTable[_dir]),
										posY[i] - (halfHeight[i] * GameState.sinTable[_dir]),
										_dir,
										typeBullet[state[i]]);
							}
							break;
						}
					}
					// Frames cycle 0..typeReload inclusive, so one cycle lasts typeReload+1 ticks.
					animFrame[i]++;
					if (animFrame[i] > typeReload[weaponGroup[i]])
					{
						animFrame[i] = 0;
					}
				}
				if (pathIndex[i] >= 0)
				{
					// cooldown counts the ticks left on the current step. Past the last step it is
					// not reloaded.
					if (cooldown[i] <= 0)
					{
						pathStep[i]++;
						if (pathStep[i] < pathLength[pathIndex[i]])
						{
							cooldown[i] = pathDuration[pathIndex[i]][pathStep[i]];
						}
					}
					// This check must follow the increment; here pathStep equals pathLength, so
					// pathStep-1 is the last step.
					if (pathStep[i] >= pathLength[pathIndex[i]])
					{
						// inamicul a terminat path-u
						if ((typeFlags[state[i]] & 1) == 1)
						{
							// nava pleaca gracefully
							cooldown[i] = (short) ((pathAngle[pathIndex[i]][pathStep[i] - 1] + 8) % 256);
							pathIndex[i] = -1;
						} else
						{
							if (parentSlot[i] == -2)
							{
								// liderul revine la pozitia de start
								posX[i] = homeX[i];
								posY[i] = homeY[i];
								pathStep[i] = 0;
								cooldown[i] = pathDuration[pathIndex[i]][0];
							} else
							{
								// inamicul dispare
								state[i] = -1;
							}
						}
					}
				}
				// a iesit din ecran pe jos
				if (state[i] >= 0 && (posY[i] >> 8) > 258 && ((typeFlags[state[i]] & 1) == 1 || pathIndex[i] < 0))
				{
					state[i] = -1;
					if (parentSlot[i] == -2)
					{
						// elimin si membrii grupului
						removeChildren(i);
					}
				}
				if (state[i] >= 0 && strength[i] <= 0)
				{
					// inamicul e distrus
					if (state[i] == GameState.ammo)
					{
						GameState.enemyCount++;
					}
					// Sprites with loop set leave a wreck. The type moves into strength because
					// state becomes -2. Children of a wrecked leader are kept and follow it.
					if (spriteTypes[typeSpriteIndex[state[i]]].loop == 1)
					{
						// ramane epava afisata
						strength[i] = state[i];
						state[i] = -2;
					} else
					{
						state[i] = -1;
						if (parentSlot[i] == -2)
						{
							// moarta si gruparea
							removeChildren(i);
						}
					}
					// The position arrays are still valid after the slot is freed, so the
					// explosion uses the last position.
					_explosions.spawnExplosion((posX[i] >> 8), (posY[i] >> 8), 1, true);
					GameState.killCount++;
				}
			} else if (state[i] == -2)
			{	// epava
				if ((typeFlags[strength[i]] & 1) == 1)
				{
					posY[i] += (_speed << 8);
				}
				// Wrecks with no parent expire off the bottom, a leader's with its group; child
				// wrecks keep following the parent.
				if ((posY[i] >> 8) > 258 && parentSlot[i] < 0)
				{
					state[i] = -1;
					if (parentSlot[i] == -2)
					{
						removeChildren(i);
					}
				}
				if (parentSlot[i] >= 0)
				{
					posX[i] = posX[parentSlot[i]] + offsetX[i];
					posY[i] = posY[parentSlot[i]] + offsetY[i];
				}
			}
		}
		// allSpawned is set by spawnDue once every spawn has been issued. The end flag then needs a
		// tick with no enemy in state >= 0; wrecks do not count.
		if (GameState.allSpawned == 1 && _alive == false)
		{
			GameState.missionDone = 1;
		}
	}

	/**
	 * Issues spawns in list order and assumes spawnTime never decreases. The scan stops at the
	 * first entry not yet due. A spawn that finds no free slot is still passed over and lost.
	 */
	public void spawnDue(int _vTime)
	{
		if (spawnCursor >= enemyCount)
		{
			GameState.allSpawned = 1; // semnaleaza pt end level
			return;
		}
		for (int i = spawnCursor; i < enemyCount; ++i)
		{
			if (spawnTime[i] > _vTime)
			{
				spawnCursor = i;
				break;
			} else
			{
				int _slot = spawnEnemy(i);
				if (_slot >= 0)
				{
					spawnGroup(_slot);
				}
			}
			// When every remaining entry was due, the cursor moves past the end, and the next call
			// raises the end flag.
			if (i == enemyCount - 1)
				spawnCursor = enemyCount;
		}
	}

	public void drawEnemies(Graphics _g, int _cam)
	{
		for (int i = 0; i < maxEnemies; ++i)
		{
			if (state[i] >= 0)
			{	// pt inamic mort = -2
				if (pathIndex[i] >= 0)
				{
					byte _kind = (byte) spriteTypes[typeSpriteIndex[state[i]]].kind;
					int _frame = 0;
					if (_kind == 0)
					{
						// 16 frames span 256 angle units; the +8 rounds to the nearest frame.
						// Angle 250 gives 258 % 256 = 2, which is frame 0.
						_frame = ((pathAngle[pathIndex[i]][pathStep[i]] + 8) % 256) >> 4;
					} else if (_kind == 1)
					{
						int _dir = (pathAngle[pathIndex[i]][pathStep[i]] + 8) % 256;
						// Headings in the left half use frames 7..9 and the rest use 5..7. Frame 7
						// is the near-vertical case on both sides.
						if (_dir > 64 && _dir < 192)
						{
							if (Math.abs(GameState.cosTable[_dir]) > 200)
							{
								_frame = 9;
							} else if (Math.abs(GameState.cosTable[_dir]) > 100)
							{
								_frame = 8;
							} else
							{
								_frame = 7;
							}
						} else
						{
							if (Math.abs(GameState.cosTable[_dir]) > 200)
							{
								_frame = 5;
							} else if (Math.abs(GameState.cosTable[_dir]) > 100)
							{
								_frame = 6;
							} else
							{
								_frame = 7;
							}
						}
					}
					// daca in aer si fara parinte =>
					// se proiecteaza umbra in jos
					if ((typeFlags[state[i]] & 1) == 0 && parentSlot[i] < 0)
					{
						if (_kind == 0)
						{
							plane2Shadow.drawFrame(
								_g,
								(posX[i] >> 8) - _cam + 12,
								(posY[i] >> 8) + 20,
								_frame);
						} else if (_kind == 1)
						{
							plane1Shadow.drawFrame(
								_g,
								(posX[i] >> 8) - _cam + 12,
								(posY[i] >> 8) + 20,
								_frame);
						} else if (state[i] == 34)
						{
							// ro-enemy
							roShadow.drawFrame(
								_g,
								(posX[i] >> 8) - _cam + 12,
								(posY[i] >> 8) + 20,
								0);
						} else
						{
							roundShadow.drawFrame(
								_g,
								(posX[i] >> 8) - _cam + 12,
								(posY[i] >> 8) + 20,
								0);
						}
					}
					spriteTypes[typeSpriteIndex[state[i]]].drawFrame(
							_g,
							(posX[i] >> 8) - _cam,
							(posY[i] >> 8),
							_frame);
				} else
				{
					// cooldown holds a 0..255 heading here, so shifting by 4 gives frames 0..15.
					if (spriteTypes[typeSpriteIndex[state[i]]].kind == 0)
					{
						spriteTypes[typeSpriteIndex[state[i]]].drawFrame(
								_g,
								(posX[i] >> 8) - _cam,
								(posY[i] >> 8),
								(cooldown[i] >> 4));
					} else
					{
						spriteTypes[typeSpriteIndex[state[i]]].drawFrame(
								_g,
								(posX[i] >> 8) - _cam,
								(posY[i] >> 8),
								0);
					}
				}
			} else if (state[i] == -2)
			{
				spriteTypes[typeSpriteIndex[strength[i]]].drawByKind(
						_g,
						(posX[i] >> 8) - _cam,
						(posY[i] >> 8));
			}
			// The marker shows 8 of every 10 phases. While the enemy is above the screen the text
			// sits at a fixed spot near the top.
			if ((state[i] == GameState.ammo) && (GameState.phase % 10 < 8) && (GameState.ammo >= 0))
			{
				if ((posY[i] >> 8) < 0)
				{
					_g.setColor(0x00FFFFFF);
					_g.drawString("\u76ee\u6807\u63a5\u8fd1\u4e2d", 88, 15, Graphics.HCENTER | Graphics.TOP);
				} else
				{
					_g.setColor(0x00FFFFFF);
					_g.drawString("\u6467\u6bc1", (posX[i] >> 8) - _cam, (posY[i] >> 8) - 12, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		projectiles.draw(_g, _cam);
	}

	// Se incarca tipurile de spriteuri
	// fara alocarea lor, tipurile de inamici
	// si grupurile de inamici
	public void loadSpriteTypes(String _file)
	{
		DataInputStream _dis = null;
		InputStream _sl;
		try
		{
			_sl = this.getClass().getResourceAsStream(_file);
			if (_sl != null)
			{
				_dis = new DataInputStream(_sl);
			} else
			{
				throw new Exception("fisierul de tipuri nu exista");
			}	      
			// Incarc tipurile de spriteuri
			spriteTypeCount = _dis.readByte();
			spriteTypes = new Sprite[spriteTypeCount];
			spriteWidth = new byte[spriteTypeCount];
			spriteHeight = new byte[spriteTypeCount];
			spriteFlags = new byte[spriteTypeCount];
			for (int i = 0; i < spriteTypeCount; ++i)
			{
				spriteWidth[i] = _dis.readByte();
				spriteHeight[i] = _dis.readByte();
				spriteFlags[i] = _dis.readByte();
			}
			// Incarc inamicii
			typeCount = (short) _dis.readUnsignedByte();
			typeSpriteIndex = new byte[typeCount];
			typeWeapon = new byte[typeCount];
			typeBullet = new byte[typeCount];
			typeWidth = new short[typeCount];
			typeHeight = new short[typeCount];
			typeStrength = new short[typeCount];
			typeFlags = new byte[typeCount];
			for (int i = 0; i < typeCount; ++i)
			{
				typeSpriteIndex[i] = _dis.readByte();
				
				// remapare indecsi de sprite
				
				if (typeSpriteIndex[i] == 7)
					typeSpriteIndex[i] = 5;

				if (typeSpriteIndex[i] == 9)
					typeSpriteIndex[i] = 21;

				if (typeSpriteIndex[i] == 10)
					typeSpriteIndex[i] = 11;
										
				if (typeSpriteIndex[i] == 18)
					typeSpriteIndex[i] = 20;

				typeWeapon[i] = _dis.readByte();
				typeBullet[i] = _dis.readByte();
				typeWidth[i] = (short) _dis.readUnsignedByte();
				typeHeight[i] = (short) _dis.readUnsignedByte();
				typeStrength[i] = (short) _dis.readUnsignedByte();
				typeFlags[i] = _dis.readByte();
			}
			// Incarc informatiile despre grupuri
			groupCount = _dis.readByte();
			// Rows are fixed at 50 bytes, which holds at most 16 members (index 48). A larger
			// group throws, and the catch drops the rest of the file.
			spawnGroups = new byte[groupCount][50];

			for (int i = 0; i < groupCount; ++i)
			{
				spawnGroups[i][0] = _dis.readByte();
				for (int j = 1; j <= spawnGroups[i][0]; ++j)
				{
					spawnGroups[i][j * 3 - 2] = _dis.readByte();	// ENEMY_TYPE_DEF
					if (spawnGroups[i][j * 3 - 2] == 7)
					{
						spawnGroups[i][j * 3 - 2] = 5;
					}
					if (spawnGroups[i][j * 3 - 2] == 9)
					{
						spawnGroups[i][j * 3 - 2] = 21;
					}
					spawnGroups[i][j * 3 - 1] = _dis.readByte(); // OFFSET_X pt membru
					spawnGroups[i][j * 3] = _dis.readByte(); // OFFSET_Y pt membru
				}
			}
			if (_dis != null)
				_dis.close();
		} catch (Exception _e)
		{
			// Errors are ignored; arrays allocated before the failure stay partly filled.
			;
		}
	}

	// Incarc seturile de path care urmeaza
	// sa fie folosite de inamici
	public void loadPathSet(String _file)
	{
		DataInputStream _dis = null;
		InputStream _sl;
		try
		{      
			_sl = this.getClass().getResourceAsStream(_file);
			if (_sl != null)
			{
				_dis = new DataInputStream(_sl);
			} else
			{
				throw new Exception("File Does Not Exist pathu");
			}      
			pathSetCount = _dis.readByte();
			pathLength = new byte[pathSetCount];
			for (int i = 0; i < pathSetCount; ++i)
			{
				// One short per path is read and discarded to keep the stream aligned.
				_dis.readShort(); // valoare ignorata
			}
			// pathLength is a signed byte, so a length above 127 reads as negative and that path
			// gets no steps.
			int _maxPath = 255;
			pathAngle = new short[pathSetCount][_maxPath];
			pathSpeed = new short[pathSetCount][_maxPath];
			pathDuration = new byte[pathSetCount][_maxPath];
			for (int i = 0; i < pathSetCount; ++i)
			{
				pathLength[i] = _dis.readByte();
				for (int j = 0; j < pathLength[i]; ++j)
				{
					pathAngle[i][j] = (short) _dis.readUnsignedByte();
					// Two bytes, low first, plus 258: 0x10 and 0x01 give 16 + 256 + 258 = 530.
					pathSpeed[i][j] = (short) (_dis.readUnsignedByte() + (_dis.readByte() << 8) + 258);
					pathDuration[i][j] = _dis.readByte();
				}
			}
			if (_dis != null)
				_dis.close();      

		} catch (Exception _e)
		{
			System.err.println("Cenemy::loadPathSet\n" + _e.toString());
		}
	}

	// Se incarca armele din fisier
	public void loadWeapons(String _file)
	{
		DataInputStream _dis = null;
		InputStream _sl;

		try
		{
			_sl = this.getClass().getResourceAsStream(_file);
			if (_sl != null)
			{
				_dis = new DataInputStream(_sl);
			} else
			{
				throw new Exception("Weapons File Does Not Exist");
			}
			weaponTypeCount = _dis.readByte(); // cate liste de arme sunt
			byte _coreDim = _dis.readByte();
			typeWeaponMap = new byte[weaponTypeCount][_coreDim * 2 + 1];
			typeReload = new byte[weaponTypeCount];
			for (int i = 0; i < weaponTypeCount; ++i)
			{
				typeWeaponMap[i][0] = _dis.readByte();
				typeReload[i] = _dis.readByte();
				for (int j = 0; j < typeWeaponMap[i][0]; ++j)
				{
					// The file stores each pair as (sequence, frame); the array keeps (frame,
					// sequence) at [2j+1] and [2j+2].
					typeWeaponMap[i][1 + (j * 2) + 1] = _dis.readByte();
					typeWeaponMap[i][1 + (j * 2)] = _dis.readByte();
				}
			}
			weaponGroupCount = _dis.readByte();
			int _maxSequenceDim = _dis.readByte();
			// Sequence length is kept in [0], so offsets start at [1].
			weaponSequences = new byte[weaponGroupCount][_maxSequenceDim + 1];
			for (int i = 0; i < weaponGroupCount; ++i)
			{
				byte _len = _dis.readByte();
				weaponSequences[i][0] = _len;
				for (int j = 1; j <= _len; ++j)
				{
					weaponSequences[i][j] = _dis.readByte();
				}
			}    
			if (_dis != null)
				_dis.close();
		} catch (Exception _e)
		{
			System.err.println("CEnemy::loadWeapons\n" + _e.toString());
		}
	}

	// Se incarca inamicii nivelului si
	// se aloca spriteurile de care au nevoie
	public void loadEnemies(String _file)
	{
		DataInputStream _dis = null;
		InputStream _sl;

		// Resetez sloturile inamicilor
		for (scanIndex = 0; scanIndex < maxEnemies; ++scanIndex)
		{
			state[scanIndex] = -1;
			parentSlot[scanIndex] = -1;
		}

		// Set bullet pool
		for (scanIndex = 0; scanIndex < BulletPool.maxBullets; ++scanIndex)
			projectiles.kind[scanIndex] = -1;

		// Set spawn cursor
		spawnCursor = 0;

		try
		{
			_sl = this.getClass().getResourceAsStream(_file);
			if (_sl != null)
			{
				_dis = new DataInputStream(_sl);
			} else
			{
				throw new Exception("File Does Not Exist enemy-u");
			}      
			// incarcare inamicii
			enemyCount = _dis.readShort();
			spawnType = new byte[enemyCount];
			spawnHeading = new short[enemyCount];
			spawnPath = new byte[enemyCount];
			spawnTime = new short[enemyCount];
			spawnX = new short[enemyCount];
			spawnY = new short[enemyCount];
			// Eliberare sprite types	      
			for (int i = 0; i < spriteTypeCount; ++i)
			{   
				spriteTypes[i] = null;
			}
			System.gc();
			byte _type = 0;
			// incarc inamicii si spriteurile
			for (int i = 0; i < enemyCount; ++i)
			{
				spawnType[i] = _dis.readByte();
				_type = spawnType[i];
				// For a group, the members' sprites are loaded here and the leader's by the shared
				// code below.
				if(_type < 0)
				{
					int _grIdx = spawnType[i]*-1-1;
					_type = spawnGroups[_grIdx][1];
					for (int j = 2; j <= spawnGroups[_grIdx][0]; ++j)
					{
						byte _memberType = spawnGroups[_grIdx][j * 3 - 2];
						byte _memberSpr = typeSpriteIndex[_memberType];
						if (spriteTypes[_memberSpr] == null)
						{
							// Flag bits 1-2 give the third load argument and bit 0 the loop flag:
							// 0x05 gives 2 and 1.
							byte _sprCol = (byte) ((spriteFlags[_memberSpr] & 0x06) >> 1);
							byte _sprLoop = (byte) (spriteFlags[_memberSpr] & 0x01);
							spriteTypes[_memberSpr] = new Sprite();
							spriteTypes[_memberSpr].load(
									"/sprite" + _memberSpr + ".png",
									spriteWidth[_memberSpr],
									spriteHeight[_memberSpr],
									_sprCol,
									4,
									_sprLoop);
							spriteTypes[_memberSpr].loop = (byte) (spriteFlags[_memberSpr] & 0x01);
						}
					}
				}
				byte _spr = typeSpriteIndex[_type];
				if (spriteTypes[_spr] == null)
				{ // Verific daca e alocat in memorie
					// Alocare si incarcare Sprites
					System.err.println("aloca /sprite" + _spr + ".png");
					byte _sprCol = (byte) ((spriteFlags[_spr] & 0x06) >> 1);
					byte _sprLoop = (byte) (spriteFlags[_spr] & 0x01);
					spriteTypes[_spr] = new Sprite(); // alocare
					spriteTypes[_spr].load("/sprite" + _spr + ".png", 
							spriteWidth[_spr], 
							spriteHeight[_spr], 
							_sprCol, 
							4, 
							_sprLoop);
					spriteTypes[_spr].loop = (byte) (spriteFlags[_spr] & 0x01);
				}
				// Each record is type byte, unsigned ammo byte, path byte, then time, x and y
				// shorts. Sprite loading reads nothing from the stream.
				spawnHeading[i] = (short) _dis.readUnsignedByte();
				spawnPath[i] = _dis.readByte();
				spawnTime[i] = _dis.readShort();
				spawnX[i] = _dis.readShort();
				spawnY[i] = _dis.readShort();     
			}
			if (_dis != null)
				_dis.close();
		} catch (Exception _e)
		{
			;
		}
	}
}
