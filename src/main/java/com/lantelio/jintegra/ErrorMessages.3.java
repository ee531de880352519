package com.lantelio.jintegra;

/**
 * Holds message strings, each produced by decodeString when the class is loaded.
 */
class ErrorMessages
{
  static Class cachedClass;
  public static String message1334 = decodeString("");
  public static String message1335 = decodeString("");
  public static String message1336 = decodeString("");
  public static String message1337 = decodeString("");
  public static String message1338 = decodeString("");
  public static String message1340 = decodeString("");
  public static String message1341 = decodeString("");
  public static String message1342 = decodeString("");
  public static String message1343 = decodeString("");
  public static String message1344 = decodeString("");
  public static String message1345 = decodeString("");
  public static String message1346 = decodeString("");
  public static String message1347 = decodeString("");
  public static String message1348 = decodeString("");
  public static String message1349 = decodeString("");
  public static String message1350 = decodeString("");
  public static String message1351 = decodeString("");
  public static String message1352 = decodeString("");
  public static String message1353 = decodeString("");
  public static String message1354 = decodeString("");
  public static String message1355 = decodeString("");
  public static String message1356 = decodeString("");
  public static String message1357 = decodeString("");
  public static String message1358 = decodeString("");
  public static String message1359 = decodeString("");
  public static String message1360 = decodeString("");
  public static String message1361 = decodeString("");
  public static String message1362 = decodeString("");
  public static String message1363 = decodeString("");
  public static String message1364 = decodeString("");
  public static String message1365 = decodeString("");
  public static String message1366 = decodeString("");
  public static String message1367 = decodeString("");
  public static String message1368 = decodeString("");
  public static String message1369 = decodeString("");
  public static String message1370 = decodeString("");
  public static String message1371 = decodeString("");
  public static String message1372 = decodeString("");
  public static String message1373 = decodeString("");
  public static String message1374 = decodeString("");
  public static String message1375 = decodeString("");
  public static String message1376 = decodeString("");
  public static String message1377 = decodeString("");
  public static String message1378 = decodeString("");
  public static String message1379 = decodeString("");
  public static String message1380 = decodeString("");
  public static String message1381 = decodeString("");
  public static String message1382 = decodeString("");
  public static String message1383 = decodeString("");
  public static String message1384 = decodeString("");
  public static String message1385 = decodeString("");
  public static String message1386 = decodeString("");
  public static String message1387 = decodeString("");
  public static String message1388 = decodeString("");
  public static String message1389 = decodeString("");
  public static String message1390 = decodeString("");
  public static String message1391 = decodeString("");
  public static String message1392 = decodeString("");
  public static String message1393 = decodeString("");
  public static String message1394 = decodeString("");
  public static String message1395 = decodeString("");
  public static String message1459 = decodeString("");
  public static String message1460 = decodeString("");

}
