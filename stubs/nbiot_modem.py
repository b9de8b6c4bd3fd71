#!/usr/bin/env python3
"""Stand-in for the NB-IoT module that the board reaches on /dev/ttySAC2.

It sits on the other end of a pseudo-terminal pair (socat) and answers the AT commands that
NbiotAPI sends: OK, with the module's data where a command asks for it, a socket id for AT+NSOCR
and ERROR for a command it does not know. What AT+NSOST sends is appended to the --log file.

    python3 stubs/nbiot_modem.py PTY [--log FILE] [--refuse COMMAND ...] [--report COMMAND ...]

--refuse makes the module answer ERROR to that command, as a module that refuses it would.
--report makes the module send only an unsolicited report while that command waits, as a busy
module does.
"""
import argparse
import os

OK = "\r\nOK\r\n"
PLAIN = {"AT+CFUN=0", "AT+CFUN=1", "AT+CSCON=1", "AT+NNMI=1", "AT+CEREG=0"}


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("tty")
    parser.add_argument("--log")
    parser.add_argument("--refuse", action="append", default=[])
    parser.add_argument("--report", action="append", default=[])
    args = parser.parse_args()
    fd = os.open(args.tty, os.O_RDWR | os.O_NOCTTY)
    state = {"band": "5", "cereg": False, "attached": False, "sockets": 0}
    pending = b""
    while True:
        try:
            data = os.read(fd, 256)
        except OSError:
            break
        if not data:
            break
        pending += data
        while b"\r\n" in pending:
            line, pending = pending.split(b"\r\n", 1)
            command = line.decode("latin-1").strip()
            if command:
                os.write(fd, answer(command, state, args).encode("latin-1"))


def answer(command, state, args):
    if command in args.refuse:
        return "\r\nERROR\r\n"
    if command in args.report:
        return "\r\n+CSCON:1\r\n"
    if command in PLAIN or command.startswith("AT+CGDCONT=1,"):
        return OK
    if command == "AT+NBAND?":
        return "\r\n+NBAND:%s\r\n%s" % (state["band"], OK)
    if command.startswith("AT+NBAND="):
        state["band"] = command[len("AT+NBAND="):]
        return OK
    if command == "AT+CGSN=1":
        return "\r\n+CGSN:863703030000001\r\n" + OK
    if command == "AT+CIMI":
        return "\r\n460111234567890\r\n" + OK
    if command == "AT+CEREG=2":
        state["cereg"] = True
        return OK
    if command == "AT+CGATT=1":
        state["attached"] = True
        # With AT+CEREG=2 the module reports its registration: stat, tac, cell id, AcT.
        return OK + ('\r\n+CEREG:1,"D0D0","0D0D0F01",9\r\n' if state["cereg"] else "")
    if command == "AT+CGPADDR":
        return ("\r\n+CGPADDR:0,10.0.0.5\r\n" if state["attached"] else "\r\n+CGPADDR:0\r\n") + OK
    if command.startswith("AT+NSOCR=DGRAM,17,"):
        state["sockets"] += 1
        return "\r\n%d\r\n%s" % (state["sockets"], OK)
    if command.startswith("AT+NSOST="):
        fields = command[len("AT+NSOST="):].split(",")
        # The data is hex, two characters a byte, and the length gives its bytes.
        if len(fields) != 5 or not 0 < int(fields[0]) <= state["sockets"] or int(fields[3]) * 2 != len(fields[4]):
            return "\r\nERROR\r\n"
        if args.log:
            with open(args.log, "a") as log:
                log.write(command + "\n")
        return "\r\n%s,%s\r\n%s" % (fields[0], fields[3], OK)
    if command == "AT+NRB":
        state.update(cereg=False, attached=False, sockets=0)
        return "\r\nREBOOTING\r\n" + OK
    return "\r\nERROR\r\n"


if __name__ == "__main__":
    main()
