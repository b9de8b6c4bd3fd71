/*
 * Part of the stand-ins for the board's native libraries: maps a device path. A path under /dev/
 * is looked up under the folder that the environment variable HMI_DEV_DIR names, when it is set.
 */
#ifndef HMI_DEVPATH_H
#define HMI_DEVPATH_H

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void hmi_dev_path(const char *path, char *out, size_t size)
{
	const char *dir = getenv("HMI_DEV_DIR");
	if (dir != NULL && strncmp(path, "/dev/", 5) == 0)
		snprintf(out, size, "%s/%s", dir, path + 5);
	else
		snprintf(out, size, "%s", path);
}

#endif
