/*
 * Stand-in for pax.util.ManagerType of the PAX terminal SDK (served by no registry): the managers
 * RpcClient keeps track of, one slot each.
 */
package pax.util;

enum ManagerType {
    baseSystem, computing, fileOperate, icc, magic, ped, picc, port, printer
}
